/*
 * Adds a height coordinate, defaulting to 0, to the base location and exposes the base pointer
 * lookup for this subtype.
 */
package com.obrilio.nagrand.position.ble.utils;

import com.obrilio.nagrand.position.Location;

/**
 * Ble定位位置类
 */
public class BleLocation extends Location {
	
	private double PositionZ = 0;

	public static long getPtrAddress(BleLocation object) {
		return Location.getPtrAddress(object);
	}

	public double getPositionZ() {
		return PositionZ;
	}

	public void setPositionZ(double positionZ) {
		PositionZ = positionZ;
	}
	

}
