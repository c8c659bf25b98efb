/*
 * Axis-aligned bounds in map coordinates, held in public min and max fields.
 */
package com.norbetor.android.map;

/**
 * 屏幕可见的地图范围（地图坐标）
 */
public class FMMapExtent {
	public double minX;
	public double minY;
	public double maxX;
	public double maxY;
}
