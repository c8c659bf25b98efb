/*
 * Keeps an ordered stack of layers and looks up the map's built-in layers by group and kind. The
 * stack methods are synchronized on the proxy, and layers(groupId) returns a new list that callers
 * may hold while the stack changes. Each typed getter passes a fixed type code to mapLayer.
 * mapLayer first looks for a stacked layer of exactly that class and group, then asks native code
 * for a handle; a zero handle means there is no such layer and yields null.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.JniScene;

import java.util.ArrayList;

/**
 * 楼层栈管理（由FMMap通过反射创建）。地图楼层按组及类型取得，已在栈中的直接返回
 */
public class FMLayerProxy {
	private final FMMap map;
	private final ArrayList<FMLayer> stack = new ArrayList<FMLayer>();

	private FMLayerProxy(FMMap map) {
		this.map = map;
	}

	public synchronized void addLayer(FMLayer layer) {
		stack.add(layer);
	}

	/**
	 * Inserts at stackIndex and shifts later layers. ArrayList throws if the index is outside
	 * 0..size.
	 */
	public synchronized void addLayer(int stackIndex, FMLayer layer) {
		stack.add(stackIndex, layer);
	}

	public synchronized boolean isContainFMLayer(FMLayer layer) {
		return stack.contains(layer);
	}

	public synchronized ArrayList<FMLayer> layers(int groupId) {
		ArrayList<FMLayer> list = new ArrayList<FMLayer>();
		for (FMLayer layer : stack) {
			if (layer.getGroupId() == groupId) {
				list.add(layer);
			}
		}
		return list;
	}

	public synchronized boolean removeLayer(FMLayer layer) {
		return stack.remove(layer);
	}

	public synchronized void removeAll() {
		stack.clear();
	}

	public FMExtentLayer getFMExtentLayer(int groupId) {
		return (FMExtentLayer) mapLayer(groupId, 1, FMExtentLayer.class);
	}

	public FMGroundLayer getFMGroundLayer(int groupId) {
		return (FMGroundLayer) mapLayer(groupId, 2, FMGroundLayer.class);
	}

	public FMModelLayer getFMModelLayer(int groupId) {
		return (FMModelLayer) mapLayer(groupId, 16, FMModelLayer.class);
	}

	public FMLabelLayer getFMLabelLayer(int groupId) {
		return (FMLabelLayer) mapLayer(groupId, 256, FMLabelLayer.class);
	}

	public FMFacilityLayer getFMFacilityLayer(int groupId) {
		return (FMFacilityLayer) mapLayer(groupId, 524288, FMFacilityLayer.class);
	}

	private synchronized FMLayer mapLayer(int groupId, int type, Class<? extends FMLayer> cls) {
		for (FMLayer layer : stack) {
			// Compares the exact class, so a subclass instance never matches.
			if (layer.getGroupId() == groupId && layer.getClass() == cls) {
				return layer;
			}
		}
		// A newly wrapped layer is not pushed onto the stack, so repeat calls return fresh
		// wrappers until one of that class and group is added with addLayer.
		long handle = JniScene.getLayer(map.getDBHandle(), groupId, type);
		if (handle == 0) {
			return null;
		}
		switch (type) {
		case 1:
			return new FMExtentLayer(groupId, handle);
		case 2:
			return new FMGroundLayer(groupId, handle);
		case 16:
			return new FMModelLayer(groupId, handle);
		case 256:
			return new FMLabelLayer(groupId, handle);
		default:
			return new FMFacilityLayer(groupId, handle);
		}
	}
}
