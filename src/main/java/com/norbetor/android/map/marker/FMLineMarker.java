/*
 * Line node that copies its points on construction and again on every read, so callers never share
 * them.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * 线标注
 */
public class FMLineMarker extends FMNode {
	private final ArrayList<FMMapCoord> points = new ArrayList<FMMapCoord>();

	public FMLineMarker(ArrayList<FMMapCoord> points) {
		super(4096);
		for (FMMapCoord p : points) {
			this.points.add(p.clone());
		}
	}

	/**
	 * 线上各点（副本）
	 */
	public ArrayList<FMMapCoord> getSmoothCoords() {
		ArrayList<FMMapCoord> coords = new ArrayList<FMMapCoord>();
		for (FMMapCoord p : points) {
			coords.add(p.clone());
		}
		return coords;
	}

	/**
	 * 各点处的朝向（角度制，x轴为0，逆时针为正）：取从该点出发线段的方向，终点沿用最后一段
	 */
	public float[] getSmoothAngleWithCoords() {
		final int n = points.size();
		// Fewer than two points give an empty array, since no direction exists.
		float[] angles = new float[n < 2 ? 0 : n];
		for (int i = 0; i < angles.length; i++) {
			// The last point reuses the segment before it. For example, points (0,0), (1,0), (1,1)
			// give 0, 90 and 90.
			FMMapCoord a = points.get(i == n - 1 ? i - 1 : i);
			FMMapCoord b = points.get(i == n - 1 ? i : i + 1);
			angles[i] = (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
		}
		return angles;
	}
}
