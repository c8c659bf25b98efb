/*
 * FMInterpolator subtype that adds no behavior of its own.
 */
package com.norbetor.android.map.animator;

/**
 * 路径动画插值器
 */
class PathInterpolator extends FMInterpolator {
	PathInterpolator(int type) {
		super(type);
	}
}
