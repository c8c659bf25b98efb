/*
 * Lists the references a Z height can be measured from, each with the integer code returned by
 * getType.
 */
package com.norbetor.android.map;

/**
 * 地图坐标高度Z的参照类型
 */
public enum FMMapCoordZType {
	MAPCOORDZ_EXTENT(1), MAPCOORDZ_MODEL(2), MAPCOORDZ_LOCATION(3);

	private final int type;

	FMMapCoordZType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
