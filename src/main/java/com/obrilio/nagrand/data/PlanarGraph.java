/*
 * Wraps a native planar graph made of layers, each read by index as a FeatureCollection through
 * getFeatures.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class PlanarGraph extends DataElement {

    public static long getPtrAddress(PlanarGraph object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected PlanarGraph(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }


    public int getLayerCount() {
        return nGetLayerCount(ptr.getPtrAddress());
    }

    /**
     * The collection is built with ownership false, so the wrapper does not own the layer it
     * points to; callers keep index from 0 up to getLayerCount() minus one.
     */
    public FeatureCollection getFeatures(int index) {
        return new FeatureCollection(nGetFeatures(ptr.getPtrAddress(), index), false);
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private static native int nGetLayerCount(long ptrAddress);

    private static native long nGetFeatures(long ptrAddress, int index);

}
