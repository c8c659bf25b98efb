/*
 * Holds a map-loading animation flag that is fixed at true.
 */
package com.norbetor.android.map;

/**
 * 地图动画开关
 */
public class FMAnimatorEnableController {
	private final boolean enableMapLoadingAnimating = true;

	public boolean isEnableMapLoadingAnimating() {
		return enableMapLoadingAnimating;
	}
}
