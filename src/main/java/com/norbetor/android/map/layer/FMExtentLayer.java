/*
 * The layer class FMLayerProxy creates for type code 1.
 */
package com.norbetor.android.map.layer;

/**
 * 楼层轮廓层
 */
public class FMExtentLayer extends FMLayer {
	FMExtentLayer(int groupId, long layerHandle) {
		super(groupId, layerHandle);
	}
}
