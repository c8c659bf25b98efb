/*
 * The layer class FMLayerProxy creates for type code 2.
 */
package com.norbetor.android.map.layer;

/**
 * 地面层
 */
public class FMGroundLayer extends FMLayer {
	FMGroundLayer(int groupId, long layerHandle) {
		super(groupId, layerHandle);
	}
}
