/*
 * A single callback that takes an integer frame time.
 */
package com.norbetor.android.map.event;

/**
 * 每帧绘制后回调，参数为帧耗时（毫秒）
 */
public interface OnFMMapUpdateEvent {
	void onMapUpdate(int frameTime);
}
