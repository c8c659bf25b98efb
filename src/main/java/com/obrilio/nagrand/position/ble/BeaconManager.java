/*
 * Turns zalvania ranging results into Beacon lists for a single Region. startRanging installs a
 * zalvania listener that keeps only the beacons the region matches and then passes the list to
 * whatever RangingListener is set at that moment. connect calls back at once. Both stopRanging and
 * disconnect end the zalvania manager's connection.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.RemoteException;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.service.RangingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges a region's beacons over the zalvania scan: each scan period the listener gets the
 * region's beacons heard in it.
 */
public class BeaconManager {

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final ZalvaNiaManager manager;
    private RangingListener rangingListener;

    public BeaconManager(Context context) {
        manager = new ZalvaNiaManager(context);
    }

    /** The scan needs no service to bind, so it is ready at once. */
    public void connect(ServiceReadyCallback callback) {
        // Runs synchronously on the caller's thread, before connect returns.
        callback.onServiceReady();
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        manager.setForegroundScanPeriod(scanPeriodMillis, waitTimeMillis);
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void startRanging(final Region region) throws RemoteException {
        // Each call replaces the zalvania listener, so after several calls only the region given
        // last gets results.
        manager.setRangingListener(new com.zalvania.sdk.RangingListener() {
            @Override
            public void onBeaconsDiscovered(RangingResult rangingResult) {
                List<Beacon> beacons = new ArrayList<>();
                for (ZalvaNia b : rangingResult.beacons) {
                    if (region.matches(b.getUuid(), b.getMajor(), b.getMinor())) {
                        beacons.add(new Beacon(b.getMajor(), b.getMinor(), b.getMeasuredPower(), b.getRssi()));
                    }
                }
                // The field is read on every result, so a listener set after startRanging still
                // receives results; with none set, results are dropped. A list can be empty when
                // nothing in the region was heard.
                if (rangingListener != null) {
                    rangingListener.onBeaconsDiscovered(region, beacons);
                }
            }
        });
    }

    public void stopRanging(Region region) throws RemoteException {
        // The region argument is ignored: this disconnects the whole manager, exactly as
        // disconnect does.
        manager.disconnect();
    }

    public void disconnect() {
        manager.disconnect();
    }
}
