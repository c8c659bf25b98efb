/*
 * Point geometry backed by a native object; it keeps its own Ptr alongside the one Geometry holds
 * for the upcast address, so getPtrAddress and getCoordinate use the unconverted address.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class Point extends Geometry {

    public static long getPtrAddress(Point object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public Point(long ptrAddress, boolean menOwn) {
        super(upcast(ptrAddress), menOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
    }


    /**
     * Only x and y reach new_Point, so any z in the coordinate is dropped, and the new wrapper
     * owns the native point.
     */
    public Point(Coordinate coordinate) {
        this(new_Point(coordinate.getX(), coordinate.getY()), true);
    }


    public Coordinate getCoordinate() {
        return nGetCoordinate(ptr.getPtrAddress());
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long new_Point(double x, double y);

    private static native Coordinate nGetCoordinate(long ptrAddress);


    private static native long upcast(long ptrAddress);
}
