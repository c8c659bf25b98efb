/*
 * A lazily created Timer shared by all animations. Its thread is a daemon, and Timer runs its
 * tasks one at a time.
 */
package com.norbetor.android.map.animator;

import java.util.Timer;

/**
 * 所有动画共用的计时线程
 */
class FMAnimatorTimer extends Timer {
	private static FMAnimatorTimer timer;

	private FMAnimatorTimer() {
		super("FMAnimatorTimer", true);
	}

	static synchronized FMAnimatorTimer getTimer() {
		if (timer == null) {
			timer = new FMAnimatorTimer();
		}
		return timer;
	}
}
