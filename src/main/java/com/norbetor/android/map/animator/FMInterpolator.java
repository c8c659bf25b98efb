/*
 * Gives the value between b and b+c at time t of a duration d.
 */
package com.norbetor.android.map.animator;

/**
 * 插值器：t时刻（0~d）从b变化c的当前值。类型1为减速（二次缓出），2为匀速
 */
public class FMInterpolator {
	private final int type;

	FMInterpolator(int type) {
		this.type = type;
	}

	public double interpolate(double t, double b, double c, double d) {
		// With no duration, or with t at or past the end, the end value b+c is returned. Example
		// for type 1: t 500, b 0, c 100, d 1000 gives t 0.5 and -100·0.5·(-1.5) = 75.
		if (d <= 0 || t >= d) {
			return b + c;
		}
		t /= d;
		return type == 1 ? -c * t * (t - 2) + b : c * t + b;
	}

	public double interpolateY(double t, double b, double c, double d) {
		return interpolate(t, b, c, d);
	}
}
