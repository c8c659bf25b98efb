/*
 * Layer backed by a new native node created for the map, not by a looked-up layer.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.JniScene;

/**
 * 线标注层
 */
public class FMLineLayer extends FMLayer {
	public FMLineLayer(FMMap map, int groupId) {
		super(groupId, JniScene.createNode(map.getDBHandle()));
	}
}
