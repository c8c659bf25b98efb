/*
 * Holds a fixed state code plus start, delta and last angle.
 */
package com.norbetor.android.map.animator;

/**
 * 倾斜动画状态（弧度）
 */
class TiltState {
	final int state;
	double startAngle, deltaAngle, lastAngle;

	TiltState(int state) {
		this.state = state;
	}
}
