/*
 * Guards that pass a valid argument through and otherwise throw NullPointerException or
 * IllegalArgumentException, with the message object turned into text by String.valueOf, so a null
 * message reads "null".
 */
package com.zalvania.sdk.internal;

/**
 * Argument checks that throw with the given message.
 */
public class Preconditions {

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  public static void checkArgument(boolean expression, Object errorMessage) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }
}
