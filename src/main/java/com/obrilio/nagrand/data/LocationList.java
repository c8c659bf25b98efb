package com.obrilio.nagrand.data;

/**
 * List of LocationModel; the list owns its elements.
 */
public abstract class LocationList extends DataList<LocationModel> {

    protected LocationList(long ptrAddress, boolean menOwn) {
        super(ptrAddress, menOwn);
    }

    @Override
    protected LocationModel newPOI(long ptrAddress) {
        return new LocationModel(ptrAddress, false);
    }
}
