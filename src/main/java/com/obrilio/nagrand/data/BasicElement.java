/*
 * Creates a new native number attribute that this Java object owns.
 */
package com.obrilio.nagrand.data;

/**
 * A single number attribute.
 */
public class BasicElement extends Element {

    public BasicElement(long value) {
        // true makes this wrapper the owner, so releasing it frees the native value.
        super(nNewLong(value), true);
    }

    private static native long nNewLong(long value);
}
