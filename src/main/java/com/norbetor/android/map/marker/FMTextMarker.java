/*
 * A map node with the fixed type code 256.
 */
package com.norbetor.android.map.marker;

/**
 * 文字标注
 */
public class FMTextMarker extends FMNode {
	public FMTextMarker() {
		super(256);
	}
}
