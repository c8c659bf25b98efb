/*
 * Runs beacon positioning from a beacon list and region given by the caller, without downloading a
 * list; the protected constructor leaves the filter at its default.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;

import java.util.ArrayList;

public class LocalBeaconPositioningManager extends BeaconPositioningManager {
    public LocalBeaconPositioningManager(Context context) {
        super(context);
    }

    //LocalBeaconManager自身引入的函数，用于预设BeaconList
    public void localStart(ArrayList<MyBeacon> tmpBeacons, Region region) {
        this.tmpBeacons = tmpBeacons;
        this.region = region;
        connectToService();
        beaconManager.setForegroundScanPeriod(scanTime, waitTime);
        if (tmpBeacons != null && tmpBeacons.size() > 0) {
            starRangingListener();
        }
    }
}
