/*
 * Notified by FMGroupAnimator from start and from cancel.
 */
package com.norbetor.android.map.animator;

/**
 * 动画开始、结束事件
 */
public interface OnFMAnimatorListener {
	void startAnimator(FMAnimator animator);

	void endAnimator(FMAnimator animator);
}
