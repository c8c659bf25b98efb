package com.zalvania.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class L {
  private static final String TAG = "ZalvaNiaSDK";

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }
}
