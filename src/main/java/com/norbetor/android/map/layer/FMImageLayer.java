/*
 * Layer built on a new native node created for the map, rather than on a looked-up layer. It
 * accepts node gestures through FMLayer.onGesture.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.JniScene;
import com.norbetor.android.map.event.FMGestureHandler;

/**
 * 图片标注层
 */
public class FMImageLayer extends FMLayer implements FMGestureHandler {
	public FMImageLayer(FMMap map, int groupId) {
		super(groupId, JniScene.createNode(map.getDBHandle()));
	}
}
