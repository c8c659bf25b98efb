/*
 * Wraps a native feature, either adopting an existing address or building a new one from a
 * geometry and an element. Its centroid is computed natively and returned as a Coordinate.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;

public class Feature extends DataElement {
	/**
	 * A typed parameter key named planar_graph whose values are Long.
	 */
	public final static Param<Long> planar_graph = new Param<Long>("planar_graph", Long.class);
	private Ptr ptr = Ptr.NULLPTR;

	public static long getPtrAddress(Feature object) {
		return object.ptr.getPtrAddress();
	}

	public Feature(long ptrAddress, boolean menOwn) {
		super(upcast(ptrAddress), menOwn);
		this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
	}

	public Feature(Geometry geometry, Element e) {
		// Both input addresses are read here, before their ownership is handed off below.
		this(new_FeaturebyGeometry(Geometry.getPtrAddress(geometry), Element.getPtrAddress(e)), true);

		// The inputs' Ptrs transfer ownership only after the native feature has been built from
		// them.
		geometry.getPtr().transferOwner();
		e.getPtr().transferOwner();
	}

	public Coordinate getCentroid() {
		return nGetCentroid(this.ptr.getPtrAddress());
	}

	private static native Coordinate nGetCentroid(long ptr);

	private static native long new_FeaturebyGeometry(long geometryAddr, long elementAddr);

	private static native long upcast(long ptr);

	@Override
	public int destructor() {
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

}
