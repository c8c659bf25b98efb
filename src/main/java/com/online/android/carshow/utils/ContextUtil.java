package com.online.android.carshow.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity.
 */
public class ContextUtil {
	/** The device's Android id, which the server keeps as EQUIPMENT_NO. */
	public static String getDeviceid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
