package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ref;

/**
 * A native collection of features, such as one layer of a planar graph or a route.
 */
public class FeatureCollection extends Ref {

    public static long getPtrAddress(FeatureCollection object) {
        return object.getPtr().getPtrAddress();
    }

    public FeatureCollection(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
