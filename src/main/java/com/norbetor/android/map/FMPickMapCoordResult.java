/*
 * Result of picking a screen point: the group that was hit and the map coordinate there.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 屏幕点拾取结果：所在组及地图坐标
 */
public class FMPickMapCoordResult {
	public int groupId;
	public FMMapCoord mapCoord;
}
