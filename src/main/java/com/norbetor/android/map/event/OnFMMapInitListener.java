/*
 * Reports a map file's load result, with an error code on failure.
 */
package com.norbetor.android.map.event;

/**
 * 地图加载结果
 */
public interface OnFMMapInitListener {
	void onMapInitSuccess(String mapPath);

	void onMapInitFailure(String mapPath, int errorCode);
}
