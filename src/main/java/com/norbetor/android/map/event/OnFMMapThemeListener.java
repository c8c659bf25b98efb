/*
 * Reports a theme load's path, with an error code on failure.
 */
package com.norbetor.android.map.event;

/**
 * 地图主题加载结果
 */
public interface OnFMMapThemeListener {
	void onSuccess(String themePath);

	void onFailure(String themePath, int errorCode);
}
