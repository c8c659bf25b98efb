/*
 * The layer class FMLayerProxy creates for type code 256.
 */
package com.norbetor.android.map.layer;

/**
 * 文字标注层
 */
public class FMLabelLayer extends FMLayer {
	FMLabelLayer(int groupId, long layerHandle) {
		super(groupId, layerHandle);
	}
}
