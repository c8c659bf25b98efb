/*
 * Mutable 3D map coordinate with public fields. clone builds a new instance by hand, and length
 * gives the straight-line distance across all three axes.
 */
package com.norbetor.android.map.geometry;

/**
 * 地图空间坐标
 */
public class FMMapCoord {
	public double x;
	public double y;
	public double z;

	public FMMapCoord() {
	}

	public FMMapCoord(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public FMMapCoord clone() {
		return new FMMapCoord(x, y, z);
	}

	/**
	 * 两点间距离
	 */
	public static double length(FMMapCoord a, FMMapCoord b) {
		double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
		// For example, (0,0,0) and (3,4,0) give 5.
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
