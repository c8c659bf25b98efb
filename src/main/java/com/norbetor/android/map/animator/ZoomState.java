/*
 * Holds a fixed state code plus target and last scale.
 */
package com.norbetor.android.map.animator;

/**
 * 缩放动画状态
 */
class ZoomState {
	final int state;
	double targetScale, lastScale;

	ZoomState(int state) {
		this.state = state;
	}
}
