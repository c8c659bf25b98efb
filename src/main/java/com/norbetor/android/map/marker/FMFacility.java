/*
 * Node that passes type code 524288, the same code the facility layer uses.
 */
package com.norbetor.android.map.marker;

/**
 * 公共设施
 */
public class FMFacility extends FMNode {
	public FMFacility() {
		super(524288);
	}
}
