package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.Ref;

/**
 * Base of the map's layers.
 */
public class Layer extends Ref {

	public Layer(long ptrAddress, boolean menOwn) {
		super(ptrAddress, menOwn);
	}
}
