/*
 * Immutable wrapper around a floor group id.
 */
package com.norbetor.android.map;

/**
 * 楼层组信息
 */
public class FMGroupInfo {
	private final int groupId;

	protected FMGroupInfo(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupId() {
		return groupId;
	}
}
