/*
 * Holds the tilt-gesture switch. It is volatile, so a change made on any thread is seen by touch
 * handling.
 */
package com.norbetor.android.map;

/**
 * 地图手势开关
 */
public class FMMapGestureEnableController {
	private volatile boolean enableMapTilt = true;

	public void setEnableMapTilt(boolean enable) {
		this.enableMapTilt = enable;
	}

	public boolean isEnableMapTilt() {
		return enableMapTilt;
	}
}
