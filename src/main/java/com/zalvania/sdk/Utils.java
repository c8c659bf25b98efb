package com.zalvania.sdk;

import com.zalvania.sdk.utils.EddystoneUtils;

public class Utils {

  /**
   * Metres from the beacon, by the log-distance model with path-loss exponent 2: the measured
   * power is the RSSI at 1 m, and every 20 dB less is ten times as far.
   */
  public static double computeAccuracy(ZalvaNia beacon) {
    return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
  }

  /**
   * The URL a beacon's settings hold: a scheme code (as in Eddystone) followed by the compressed
   * URL.
   */
  public static String encodedUrl(byte[] value) {
    if (value.length == 0) {
      return "";
    }
    return EddystoneUtils.urlScheme(value[0]) + EddystoneUtils.encodedUrl(value, 1);
  }
}
