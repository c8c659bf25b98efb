package com.obrilio.nagrand.position.ble;

/**
 * One beacon of a ranged region heard in a scan period: major, minor, measured power (RSSI at
 * 1 m) and RSSI.
 */
public class Beacon {
    private final int major;
    private final int minor;
    private final int measuredPower;
    private final int rssi;

    public Beacon(int major, int minor, int measuredPower, int rssi) {
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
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
}
