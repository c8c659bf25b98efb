/*
 * Wrapper for a native map data object.
 */
package com.obrilio.nagrand.data;

public class MapModel extends DataElement {

    protected MapModel(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
