/*
 * Layer for type code 524288; it accepts node gestures through the onGesture it inherits from
 * FMLayer.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.event.FMGestureHandler;

/**
 * 公共设施层
 */
public class FMFacilityLayer extends FMLayer implements FMGestureHandler {
	FMFacilityLayer(int groupId, long layerHandle) {
		super(groupId, layerHandle);
	}
}
