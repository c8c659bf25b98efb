/*
 * A serializable holder for a position pair, a zoom factor, a rotation value, an array of point
 * strings and three identifying strings. Every accessor reads or writes its field directly;
 * nothing is checked or derived.
 */
package com.online.android.carshow.entity;

import java.io.Serializable;

public class SeriesMap implements Serializable {
	private double p_x;
	private double p_y;
	/**
	 * zoom is the only float; the other numeric values are doubles, so callers must narrow or
	 * widen when mixing them.
	 */
	private float zoom;
	private double roate;
	private String[] points;
	private String exhibition_id;
	private String series_name;
	private String map_id;

	public double getP_x() {
		return p_x;
	}

	public void setP_x(double p_x) {
		this.p_x = p_x;
	}

	public double getP_y() {
		return p_y;
	}

	public void setP_y(double p_y) {
		this.p_y = p_y;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public double getRoate() {
		return roate;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its elements changes this object's
	 * state.
	 */
	public String[] getPoints() {
		return points;
	}

	/**
	 * Keeps the caller's array reference, so later edits to that array show through getPoints.
	 */
	public void setPoints(String[] points) {
		this.points = points;
	}

	public void setRoate(double roate) {
		this.roate = roate;
	}

	public String getExhibition_id() {
		return exhibition_id;
	}

	public void setExhibition_id(String exhibition_id) {
		this.exhibition_id = exhibition_id;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getMap_id() {
		return map_id;
	}

	public void setMap_id(String map_id) {
		this.map_id = map_id;
	}

}
