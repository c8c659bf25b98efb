/*
 * Common base for the wrappers of native attribute values.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ref;

/**
 * A native attribute value.
 */
public class Element extends Ref {

    /**
     * Static helper that gives native calls the address they need.
     */
    public static long getPtrAddress(Element object) {
        return object.getPtr().getPtrAddress();
    }

    protected Element(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
