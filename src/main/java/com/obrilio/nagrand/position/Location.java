package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.Element;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Point;

/**
 * A position: a point and the element that describes it (id, floor_id...).
 */
public class Location extends Ref {

	public static long getPtrAddress(Location object) {
		return object.getPtr().getPtrAddress();
	}

	public Location(long ptrAddress, boolean menOwn) {
		super(ptrAddress, menOwn);
	}

	public Location() {
		this(nNew(), true);
	}

	/**
	 * Sets the point and element. The location takes over the point; the caller obtains the
	 * element for it.
	 */
	public void reset(Point point, MapElement element) {
		nReset(getPtrAddress(this), Point.getPtrAddress(point), Element.getPtrAddress(element));
		point.getPtr().transferOwner();
	}

	/**
	 * The point stays owned by this location.
	 */
	public Point getPoint() {
		return new Point(nGetPoint(getPtrAddress(this)), false);
	}

	private static native long nNew();

	private static native void nReset(long ptrAddress, long pointAddress, long elementAddress);

	private static native long nGetPoint(long ptrAddress);
}
