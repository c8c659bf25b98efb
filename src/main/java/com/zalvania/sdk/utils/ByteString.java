package com.zalvania.sdk.utils;

/**
 * An immutable copy of some bytes.
 */
public final class ByteString {
  private final byte[] data;

  private ByteString(byte[] data) {
    this.data = data;
  }

  public static ByteString of(byte[] data, int offset, int byteCount) {
    byte[] copy = new byte[byteCount];
    System.arraycopy(data, offset, copy, 0, byteCount);
    return new ByteString(copy);
  }

  /** Two lower-case hex digits per byte. */
  public String hex() {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }
}
