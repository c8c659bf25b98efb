package com.zalvania.sdk;

/**
 * One beacon as last heard: its iBeacon identity, measured power (RSSI at 1 m), the RSSI of the
 * sighting, and the hardware type and advertising mode its vendor data gives (0 when none).
 */
public class ZalvaNia {
  private final String uuid;
  private final int major;
  private final int minor;
  private final int measuredPower;
  private final int rssi;
  private final String macAddress;
  private final int hardwareType;
  private final int advMode;

  public ZalvaNia(String uuid, int major, int minor, int measuredPower, int rssi, String macAddress,
      int hardwareType, int advMode) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.measuredPower = measuredPower;
    this.rssi = rssi;
    this.macAddress = macAddress;
    this.hardwareType = hardwareType;
    this.advMode = advMode;
  }

  /** Lower-case, with dashes. */
  public String getUuid() {
    return uuid;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getMeasuredPower() {
    return measuredPower;
  }

  public int getRssi() {
    return rssi;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getHardwareType() {
    return hardwareType;
  }

  public int getAdvMode() {
    return advMode;
  }
}
