package com.online.android.carshow.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device identity.
 */
public class ContextUtil {
	/**
	 * The device id, which the server keeps as EQUIPMENT_NO; read as GameWinningAlertActivity reads
	 * it for the game result, so every request carries the same one.
	 */
	public static String getDeviceid(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
