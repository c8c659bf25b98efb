package com.zalvania.sdk;

/**
 * A failed beacon operation: what failed and the GATT status it failed with.
 */
public class BRTThrowable extends Throwable {

  public BRTThrowable(String message, int status) {
    super(message + " (status " + status + ")");
  }
}
