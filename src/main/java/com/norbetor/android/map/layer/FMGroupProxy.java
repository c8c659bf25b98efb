/*
 * Caches one FMGroup per group id, fetching the native handle with type 0 on the first request.
 * Every method is synchronized, so concurrent first calls create only one group. clear empties the
 * cache, so handles are fetched again afterwards.
 */
package com.norbetor.android.map.layer;

import android.util.SparseArray;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.JniScene;

/**
 * 楼层组管理（由FMMap通过反射创建）
 */
public class FMGroupProxy {
	private final FMMap map;
	private final SparseArray<FMGroup> groups = new SparseArray<FMGroup>();

	private FMGroupProxy(FMMap map) {
		this.map = map;
	}

	public synchronized FMGroup getFMGroup(int groupId) {
		FMGroup group = groups.get(groupId);
		if (group == null) {
			group = new FMGroup(JniScene.getLayer(map.getDBHandle(), groupId, 0));
			groups.put(groupId, group);
		}
		return group;
	}

	public synchronized void clear() {
		groups.clear();
	}
}
