/*
 * Each call fetches the named preferences in private mode afresh, and each write commits at once
 * on the calling thread. A value written is therefore read back by the next get, even from another
 * screen.
 */
package com.online.android.carshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one key of the named preferences. Unset keys read -1, false or null.
 */
public class SharedPreferenceUtils {
	private static SharedPreferences sp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String name, String key) {
		// An unset key and a stored -1 read the same.
		return sp(context, name).getInt(key, -1);
	}

	public static void putInt(Context context, String name, String key, int value) {
		sp(context, name).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String name, String key) {
		return sp(context, name).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String name, String key, boolean value) {
		sp(context, name).edit().putBoolean(key, value).commit();
	}

	public static String getString(Context context, String name, String key) {
		// Null means unset. FindStationService, for example, reads beacon_data here when no extra
		// arrives and stops on the null.
		return sp(context, name).getString(key, null);
	}

	public static void putString(Context context, String name, String key, String value) {
		sp(context, name).edit().putString(key, value).commit();
	}

	public static void remove(Context context, String name, String key) {
		// Removing an absent key leaves the preferences unchanged.
		sp(context, name).edit().remove(key).commit();
	}
}
