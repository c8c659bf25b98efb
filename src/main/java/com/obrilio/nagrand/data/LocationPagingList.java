package com.obrilio.nagrand.data;

/**
 * One page of LocationModel search results.
 */
public abstract class LocationPagingList extends DataList<LocationModel> {

    protected LocationPagingList(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }
}
