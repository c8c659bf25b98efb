/*
 * A mutable holder for eleven String values whose names match the first eleven columns of the
 * exhibition table created in DBHelper. Each setter stores its argument unchanged and each getter
 * returns it, with no parsing or validation. It has no fields for the zoom, roate, pointx or
 * pointy columns, so those columns cannot be carried by this class. Unlike the entity classes it
 * does not implement Serializable.
 */
package com.online.android.carshow.sqlmodel;

public class EXHIBITIONs {
	private String exhibition_id;
	private String exhibition_name;
	/**
	 * Longitude and latitude are kept as Strings, matching their VARCHAR columns, so callers must
	 * parse them before doing any arithmetic.
	 */
	private String exhibition_longitude;
	private String exhibition_latitude;
	/**
	 * Start and end times are also plain text, with no date type or format enforced here.
	 */
	private String exhibition_startime;
	private String exhibition_endtime;
	private String exhibition_address;
	private String exhibition_introduce;
	private String exhibition_mapid;
	private String exhibition_status;
	/**
	 * location corresponds to the exhibition column declared TEXT, the only one in that table not
	 * declared VARCHAR.
	 */
	private String location;

	public String getExhibition_id() {
		return exhibition_id;
	}

	public void setExhibition_id(String exhibition_id) {
		this.exhibition_id = exhibition_id;
	}

	public String getExhibition_name() {
		return exhibition_name;
	}

	public void setExhibition_name(String exhibition_name) {
		this.exhibition_name = exhibition_name;
	}

	public String getExhibition_longitude() {
		return exhibition_longitude;
	}

	public void setExhibition_longitude(String exhibition_longitude) {
		this.exhibition_longitude = exhibition_longitude;
	}

	public String getExhibition_latitude() {
		return exhibition_latitude;
	}

	public void setExhibition_latitude(String exhibition_latitude) {
		this.exhibition_latitude = exhibition_latitude;
	}

	public String getExhibition_startime() {
		return exhibition_startime;
	}

	public void setExhibition_startime(String exhibition_startime) {
		this.exhibition_startime = exhibition_startime;
	}

	public String getExhibition_endtime() {
		return exhibition_endtime;
	}

	public void setExhibition_endtime(String exhibition_endtime) {
		this.exhibition_endtime = exhibition_endtime;
	}

	public String getExhibition_address() {
		return exhibition_address;
	}

	public void setExhibition_address(String exhibition_address) {
		this.exhibition_address = exhibition_address;
	}

	public String getExhibition_introduce() {
		return exhibition_introduce;
	}

	public void setExhibition_introduce(String exhibition_introduce) {
		this.exhibition_introduce = exhibition_introduce;
	}

	public String getExhibition_mapid() {
		return exhibition_mapid;
	}

	public void setExhibition_mapid(String exhibition_mapid) {
		this.exhibition_mapid = exhibition_mapid;
	}

	public String getExhibition_status() {
		return exhibition_status;
	}

	public void setExhibition_status(String exhibition_status) {
		this.exhibition_status = exhibition_status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

}
