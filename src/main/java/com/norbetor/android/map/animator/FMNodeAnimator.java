/*
 * Package base for animators that track a float's start, end and current value.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;

/**
 * 节点高度动画，由FMNodeAnimatorSet逐帧播放
 */
abstract class FMNodeAnimator extends FMAnimator {
	float startValue;
	float endValue;
	float currentValue;

	FMNodeAnimator(FMMap map) {
		super(map);
	}
}
