// Stand-in for the location SDK's AMapLocation (not served): one fix, as an Android Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location l) {
        super(l);
    }
}
