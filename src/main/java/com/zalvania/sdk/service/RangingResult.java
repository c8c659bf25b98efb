package com.zalvania.sdk.service;

import com.zalvania.sdk.ZalvaNia;

import java.util.List;

/**
 * The beacons heard in one scan period, each once with its latest sighting.
 */
public class RangingResult {
  public final List<ZalvaNia> beacons;

  public RangingResult(List<ZalvaNia> beacons) {
    this.beacons = beacons;
  }
}
