/*
 * Move state extended with X and Y velocities.
 */
package com.norbetor.android.map.animator;

/**
 * 惯性滑动动画状态
 */
class FlyState extends MoveState {
	double velocityX, velocityY;

	FlyState(int state) {
		super(state);
	}
}
