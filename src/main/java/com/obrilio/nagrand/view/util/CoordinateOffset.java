/*
 * Wraps a native coordinate-offset object built from a feature collection and forwards
 * height-offset changes to it. The base Ref holds the upcast address, while ptr keeps the original
 * address that the native calls use. The destructor runs the base cleanup first and then resets
 * ptr.
 */
package com.obrilio.nagrand.view.util;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.FeatureCollection;

public class CoordinateOffset extends Ref {
    private Ptr ptr;

    private static native long upcast(long ptrAddress);

    public static long getPtrAddress(CoordinateOffset object) {
        return object.ptr.getPtrAddress();
    }

    public CoordinateOffset(long ptrAddress, boolean menOwn) {
        // The base class receives the upcast address, but ptr below stores the un-cast one.
        super(CoordinateOffset.upcast(ptrAddress), menOwn);
        this.ptr = Ptr.NULLPTR;
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    private static native long nNew(long featureCollectionPtrAddress);

    public CoordinateOffset(FeatureCollection featureCollection) {
        // The newly created native object is owned by this wrapper.
        this(nNew(FeatureCollection.getPtrAddress(featureCollection)), true);

    }

    private static native void nSetHeightOffset(long ptrAddress, double height);

    public void setHeightOffset(double height) {
        nSetHeightOffset(ptr.getPtrAddress(), height);
    }

    @Override
    public int destructor() {
        super.destructor();
        // Runs after the base cleanup so ptr stops referring to the released native object.
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }
}
