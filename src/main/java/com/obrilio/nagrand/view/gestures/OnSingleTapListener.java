package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

public interface OnSingleTapListener {
	/**
	 * x and y are the tap's screen position in the map view.
	 */
	void onSingleTap(MapView mapView, float x, float y);
}
