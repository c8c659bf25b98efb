/*
 * Base class for animations run on FMAnimatorTimer. mAnimating marks a running animation and mTask
 * holds its scheduled timer task. Subclasses set the interpolator, duration and start offset. In
 * FMGroupAnimator, start schedules update once per frame and cancel stops it.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 动画基类：动画在FMAnimatorTimer上按帧执行update()
 */
public abstract class FMAnimator {
	protected FMMap mMap;
	protected final AtomicBoolean mAnimating = new AtomicBoolean(false);
	protected TimerTask mTask;
	protected FMInterpolator mInterpolator;
	protected long mDuration;
	protected long mStartOffset;
	protected long mStartTime;
	protected int mRepeatCount;
	protected int mRepeatMode;
	protected int mCurrentState;

	protected FMAnimator(FMMap map) {
		this.mMap = map;
	}

	public boolean isAnimating() {
		return mAnimating.get();
	}

	protected abstract void ready();

	public abstract void start();

	protected abstract void update();

	public abstract void cancel();

	public abstract void clear();
}
