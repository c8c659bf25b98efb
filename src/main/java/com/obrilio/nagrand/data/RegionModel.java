/*
 * Wrapper for a native region data object.
 */
package com.obrilio.nagrand.data;

public class RegionModel extends DataElement {

    protected RegionModel(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
