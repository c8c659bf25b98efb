// Stand-in for the 3D map SDK's CameraUpdate (not served): a change to the camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final CameraPosition position;

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    /** The camera after this update: the new position, or the new centre (a null one keeps the current). */
    CameraPosition apply(CameraPosition c) {
        if (position != null)
            return position;
        return new CameraPosition(target != null ? target : c.target, c.zoom, c.tilt, c.bearing);
    }
}
