/*
 * Layer for type code 16; it accepts node gestures through FMLayer.onGesture.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.event.FMGestureHandler;

/**
 * 模型层
 */
public class FMModelLayer extends FMLayer implements FMGestureHandler {
	FMModelLayer(int groupId, long layerHandle) {
		super(groupId, layerHandle);
	}
}
