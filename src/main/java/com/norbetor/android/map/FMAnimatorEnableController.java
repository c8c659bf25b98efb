package com.norbetor.android.map;

/**
 * 地图动画开关
 */
public class FMAnimatorEnableController {
	private volatile boolean enableMapLoadingAnimating = true;

	public void setEnableMapLoadingAnimating(boolean enable) {
		this.enableMapLoadingAnimating = enable;
	}

	public boolean isEnableMapLoadingAnimating() {
		return enableMapLoadingAnimating;
	}
}
