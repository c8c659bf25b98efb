/*
 * Small numeric helpers for clamping and for converting angles.
 */
package com.norbetor.android.utils;

public class FMMath {
	public static long clamp(long value, long min, long max) {
		// For example, clamp(15, 0, 10) returns 10 and clamp(-3, 0, 10) returns 0.
		return value < min ? min : (value > max ? max : value);
	}

	public static double degreeToRad(double degree) {
		return degree * Math.PI / 180.0;
	}
}
