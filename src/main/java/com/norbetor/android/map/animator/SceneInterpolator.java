/*
 * FMInterpolator subtype with no behavior of its own; FMGroupAnimator uses it.
 */
package com.norbetor.android.map.animator;

/**
 * 场景动画插值器
 */
class SceneInterpolator extends FMInterpolator {
	SceneInterpolator(int type) {
		super(type);
	}
}
