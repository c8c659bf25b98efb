/*
 * Receives the screen point of a single tap that no node handled.
 */
package com.norbetor.android.map.event;

/**
 * 地图点击事件（屏幕坐标）
 */
public interface OnFMMapClickListener {
	void onMapClick(float x, float y);
}
