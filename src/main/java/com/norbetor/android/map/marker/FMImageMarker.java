/*
 * Image node that keeps its own copy of a position and an angle. Every access is synchronized and
 * getPosition returns a copy, so outside code cannot change them directly. updateHeight shifts z
 * by a delta, while updatePositionByLineLayer replaces x, y and angle but keeps z.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 图片标注：位置、高度及朝向
 */
public class FMImageMarker extends FMNode {
	private final FMMapCoord position;
	private float angle;

	public FMImageMarker(FMMapCoord position) {
		super(32768);
		this.position = position.clone();
	}

	public synchronized FMMapCoord getPosition() {
		return position.clone();
	}

	public synchronized float getAngle() {
		return angle;
	}

	/**
	 * 升高（降低）标注
	 */
	public synchronized void updateHeight(float delta) {
		position.z += delta;
	}

	/**
	 * 沿线移动：平面位置及朝向（角度制）
	 */
	public synchronized void updatePositionByLineLayer(FMMapCoord coord, float angle) {
		position.x = coord.x;
		position.y = coord.y;
		this.angle = angle;
	}
}
