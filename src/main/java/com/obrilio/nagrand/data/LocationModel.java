/*
 * Wraps a native location record as a DataElement, exposing its fields through static typed Param
 * keys that are read against an instance, as toString does with name. The constructor hands the
 * upcast address to the superclass but keeps its own Ptr for the address as given, and destructor
 * clears that Ptr after the superclass teardown.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class LocationModel extends DataElement {

    /**
     * Each Param pairs a field key with the Java type its value is read as; category yields a
     * MapElement rather than a scalar.
     */
    public static final Param<Long> id = new Param<Long>("id", Long.class);
    public static final Param<String> name = new Param<String>("name", String.class);
    public static final Param<String> address = new Param<String>("address", String.class);
    public static final Param<Long> parent = new Param<Long>("parent", Long.class);
    public static final Param<String> type = new Param<String>("type", String.class);
    public static final Param<String> display = new Param<String>("display", String.class);
    public static final Param<MapElement> category = new Param<MapElement>("category", MapElement.class);

    public static final String BUILDING = "BUILDING";
    public static final String FLOOR = "FLOOR";
    public static final String LOCATION = "LOCATION";

    public static long getPtrAddress(LocationModel object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected LocationModel(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }


    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    public String toString() {
        return name.get(this);
    }
}
