package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ref;

/**
 * A native data object whose fields are read through Param.
 */
public class DataElement extends Ref {

    public static long getPtrAddress(DataElement object) {
        return object.getPtr().getPtrAddress();
    }

    protected DataElement(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
