package com.obrilio.nagrand.core;

/**
 * A native attribute value, matched against features' attributes.
 */
public class Value extends Ref {

	public static long getPtrAddress(Value object) {
		return object.getPtr().getPtrAddress();
	}

	public Value(long ptrAddress, boolean menOwn) {
		super(ptrAddress, menOwn);
	}
}
