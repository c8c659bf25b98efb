/*
 * Node created with type code 131072 and no extra state.
 */
package com.norbetor.android.map.marker;

/**
 * 定位标注
 */
public class FMLocationMarker extends FMNode {
	public FMLocationMarker() {
		super(131072);
	}
}
