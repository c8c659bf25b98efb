/*
 * Logging helpers: e, i and w write under the caller's tag only while DEBUG is set, and le and li
 * always write under one fixed tag with the caller's tag prefixed.
 */
package com.norbetor.android.utils;

import android.util.Log;

/**
 * 日志：e/i/w 仅调试时输出，le/li 总是输出
 */
public class FMLog {
	/**
	 * Public and mutable, so any code can switch debug output on or off while the app runs.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "norbetor";

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG) Log.w(tag, msg);
	}

	public static void le(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}

	public static void li(String tag, String msg) {
		Log.i(TAG, tag + ": " + msg);
	}
}
