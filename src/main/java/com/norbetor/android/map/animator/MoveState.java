/*
 * Holds a fixed state code plus from, to, last and current X/Y values.
 */
package com.norbetor.android.map.animator;

/**
 * 移动动画状态
 */
class MoveState {
	final int state;
	double fromX, fromY, toX, toY;
	double lastX, lastY, currentX, currentY;

	MoveState(int state) {
		this.state = state;
	}
}
