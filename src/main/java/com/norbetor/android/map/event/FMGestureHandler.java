/*
 * Implemented by layers that accept node gestures; the method returns whether the gesture was
 * handled.
 */
package com.norbetor.android.map.event;

import android.view.MotionEvent;

import com.norbetor.android.map.marker.FMNode;

/**
 * 可处理节点手势的楼层
 */
public interface FMGestureHandler {
	boolean onGesture(FMGesture gesture, FMNode node, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY, float distanceX, float distanceY);
}
