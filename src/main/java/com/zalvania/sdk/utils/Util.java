package com.zalvania.sdk.utils;

public class Util {

  /**
   * Keeps the printable part of a name read from a beacon: control characters such as the NUL
   * padding of a fixed-size field are dropped.
   */
  public static String MatchCode(String s) {
    return s == null ? null : s.replaceAll("\\p{Cntrl}", "");
  }
}
