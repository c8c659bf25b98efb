/*
 * Caches the screen's density and pixel size in static fields, so code without a Context can read
 * them. init must run first; until then, density stays 1 and both sizes stay 0.
 */
package com.norbetor.android;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备屏幕信息
 */
public class FMDevice {
	public static float deviceDensity = 1;
	public static int deviceWidth;
	public static int deviceHeight;

	/**
	 * 从屏幕参数读取设备信息
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		deviceDensity = dm.density;
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
	}
}
