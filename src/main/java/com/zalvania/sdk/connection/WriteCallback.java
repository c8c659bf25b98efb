package com.zalvania.sdk.connection;

import com.zalvania.sdk.BRTThrowable;

/**
 * Result of one characteristic write.
 */
public interface WriteCallback {
  void onSuccess();

  void onError(BRTThrowable throwable);
}
