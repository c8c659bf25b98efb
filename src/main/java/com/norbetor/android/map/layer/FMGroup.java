/*
 * Wraps a native group handle that is fixed at construction.
 */
package com.norbetor.android.map.layer;

/**
 * 楼层组
 */
public class FMGroup {
	private final long handle;

	FMGroup(long handle) {
		this.handle = handle;
	}

	public long getHandle() {
		return handle;
	}
}
