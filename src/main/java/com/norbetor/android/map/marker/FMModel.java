/*
 * Model node that holds a private copy of its center and returns a copy on each read.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 地图模型
 */
public class FMModel extends FMNode {
	private final FMMapCoord center;

	public FMModel(FMMapCoord center) {
		super(16);
		this.center = center.clone();
	}

	public FMMapCoord getCenterMapCoord() {
		return center.clone();
	}
}
