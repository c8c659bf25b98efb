/*
 * An overlay view stores a geographic coordinate and accepts screen positions.
 */
package com.obrilio.nagrand.view.overlay;

public interface OverlayCell {
	public static enum DisplayMode{
		ALWAY,PASSIVITY,IMITIATIVE
	}
	void init(final double[] geoCoordinate);
	void position(final double[] position);
	double[] getGeoCoordinate();
}
