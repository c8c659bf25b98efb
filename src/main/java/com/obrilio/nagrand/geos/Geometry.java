/*
 * Base wrapper for native geometry objects; destructor deletes the native object at the stored
 * address, and finalize releases the Ptr only when this wrapper owns it.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class Geometry implements CPPObject {
    public static long getPtrAddress(Geometry object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected Geometry(long ptrAddress, boolean menOwn) {
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }

    @Override
    public final Ptr getPtr() {
        return ptr;
    }

    @Override
    public int destructor() {
        delete_Geometry(ptr.getPtrAddress());
        return 0;
    }

    /**
     * Wrappers created with menOwn false skip the release entirely.
     */
    @Override
    protected void finalize() throws Throwable {
        if(ptr.isOwner()) {
            getPtr().release();
        }
    }

    private static native void delete_Geometry(long ptrAddress);
}
