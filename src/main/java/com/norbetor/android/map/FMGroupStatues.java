/*
 * Mutable holder for a group's position offset and alpha.
 */
package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * 楼层组显示状态：位置偏移与透明度
 */
public class FMGroupStatues {
	public FMMapCoord position;
	public float alpha;
}
