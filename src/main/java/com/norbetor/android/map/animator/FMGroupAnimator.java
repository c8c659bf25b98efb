/*
 * Animates one floor group's position, alpha, or both, through native scene calls. Builder methods
 * set the target, values and duration; each move or alpha call adds its flag to mCurrentState.
 * start schedules update on the shared timer at the renderer's frame time, clamped to 24–30 ms.
 * Each update sets absolute values from the interpolator for the elapsed time, asks the map to
 * redraw, and cancels once the duration has passed. The flags persist until clear, so a later
 * start replays every part set earlier.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.JniScene;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.utils.FMMath;

import java.util.TimerTask;

/**
 * 楼层组动画：位置偏移（1）与透明度（2）
 */
public class FMGroupAnimator extends FMAnimator {
	private OnFMAnimatorListener listener = null;
	private FMGroup target;
	private FMMapCoord fromCoord, toCoord;
	private float fromAlpha, toAlpha;

	public FMGroupAnimator(FMMap map) {
		super(map);
		// Type 1 is the decelerating curve; the default duration is one second.
		mInterpolator = new SceneInterpolator(1);
		mDuration = 1000L;
	}

	public FMGroupAnimator setTarget(FMGroup target) {
		if (isAnimating()) {
			// A running animation is stopped before the target changes, so updates never switch
			// groups halfway.
			cancel();
		}
		this.target = target;
		return this;
	}

	public FMGroupAnimator animateMove(FMMapCoord from, FMMapCoord to) {
		// The coordinates are copied, so later edits by the caller do not change a running
		// animation.
		fromCoord = from.clone();
		toCoord = to.clone();
		mCurrentState |= 1;
		return this;
	}

	public FMGroupAnimator animateAlpha(float from, float to) {
		fromAlpha = from;
		toAlpha = to;
		mCurrentState |= 2;
		return this;
	}

	public FMGroupAnimator setDurationTime(long millis) {
		mDuration = millis;
		return this;
	}

	@Override
	protected void ready() {
	}

	@Override
	public void start() {
		if (target == null) {
			throw new NullPointerException("the target can't be null! ");
		}
		if (!isAnimating()) {
			mTask = new TimerTask() {
				@Override
				public void run() {
					update();
				}
			};
			// Zero means "not yet started"; the first update records the real start time, so the
			// mStartOffset delay is not counted as elapsed time.
			mStartTime = 0L;
			mAnimating.set(true);
			long frameTime = FMMath.clamp(mMap.getRender().getFrameTime(), 24L, 30L);
			FMAnimatorTimer.getTimer().scheduleAtFixedRate(mTask, mStartOffset, frameTime);
			if (listener != null) {
				listener.startAnimator(this);
			}
		}
	}

	/**
	 * 每帧设置组的绝对偏移及透明度，到时长后停在终值
	 */
	@Override
	protected synchronized void update() {
		// A zero view handle stops the animation instead of making the native calls.
		if (mMap.getViewHandle() == 0L) {
			cancel();
			return;
		}
		if (!isAnimating()) {
			return;
		}
		long current = System.currentTimeMillis();
		if (mStartTime == 0L) {
			mStartTime = current;
		}
		// Capping elapsed at the duration lands the last frame exactly on the end values. For
		// example, with a 1000 ms duration, a frame at 1010 ms still uses 1000.
		long elapsed = Math.min(current - mStartTime, mDuration);
		long handle = target.getHandle();
		if ((mCurrentState & 1) != 0) {
			JniScene.groupTranslate(handle,
					(float) mInterpolator.interpolate(elapsed, fromCoord.x, toCoord.x - fromCoord.x, mDuration),
					(float) mInterpolator.interpolate(elapsed, fromCoord.y, toCoord.y - fromCoord.y, mDuration),
					(float) mInterpolator.interpolate(elapsed, fromCoord.z, toCoord.z - fromCoord.z, mDuration));
		}
		if ((mCurrentState & 2) != 0) {
			JniScene.alpha(handle, (float) mInterpolator.interpolate(elapsed, fromAlpha, toAlpha - fromAlpha, mDuration));
		}
		mMap.updateMap();
		if (elapsed >= mDuration) {
			cancel();
		}
	}

	@Override
	public void cancel() {
		mAnimating.set(false);
		if (mTask != null) {
			mTask.cancel();
			// purge drops the cancelled task from the shared timer's queue.
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}
		if (listener != null) {
			listener.endAnimator(this);
		}
	}

	@Override
	public void clear() {
		if (isAnimating()) {
			cancel();
		}
		target = null;
		mCurrentState = 0;
	}

	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}

	public void cancelListener() {
		this.listener = null;
	}
}
