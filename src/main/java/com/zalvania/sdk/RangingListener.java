package com.zalvania.sdk;

import com.zalvania.sdk.service.RangingResult;

/**
 * Gets the beacons heard in each scan period.
 */
public interface RangingListener {
  void onBeaconsDiscovered(RangingResult rangingResult);
}
