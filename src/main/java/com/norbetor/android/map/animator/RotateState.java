/*
 * Holds a fixed state code plus total and last angle.
 */
package com.norbetor.android.map.animator;

/**
 * 旋转动画状态（弧度）
 */
class RotateState {
	final int state;
	double totalAngle, lastAngle;

	RotateState(int state) {
		this.state = state;
	}
}
