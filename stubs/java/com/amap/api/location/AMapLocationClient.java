// Stand-in for the location SDK's AMapLocationClient (not served): fixes from Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            if (l.isMock() && !option.mockEnable)
                return;
            if (option.onceLocation)
                stopLocation();
            if (listener != null)
                listener.onLocationChanged(new AMapLocation(l));
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** GPS fixes (network ones in Battery_Saving mode) every option interval, on the main looper. */
    public void startLocation() {
        // Hight_Accuracy takes GPS fixes only here, just like Device_Sensors. The real SDK's
        // high-accuracy mode also uses network positioning.
        String provider = option.mode == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
    }
}
