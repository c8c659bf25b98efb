/*
 * Wrapper for a native category data object.
 */
package com.obrilio.nagrand.data;

public class CategoryModel extends DataElement {

    protected CategoryModel(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
