/*
 * Receives the screen point of a long press that no node handled.
 */
package com.norbetor.android.map.event;

/**
 * 地图长按事件（屏幕坐标）
 */
public interface OnFMMapLongPressListener {
	void onMapLongPress(float x, float y);
}
