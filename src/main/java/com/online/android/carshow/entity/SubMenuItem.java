package com.online.android.carshow.entity;

import java.io.Serializable;

/**
 * A serializable holder describing one item: a name, flags and a url kept as Strings, an int s_id
 * and two id strings. Besides plain accessors it has two constructors, one empty and one that sets
 * only the name.
 */
public class SubMenuItem implements Serializable {
	private String submenuitem_name;
	private String is_native;
	private String url;
	private String status;
	private String submenuId;
	/**
	 * s_id is the only int field, so it reads 0 when never set, while every String field reads
	 * null.
	 */
	private int s_id;
	private String menuId;

	public int getS_id() {
		return s_id;
	}

	public void setS_id(int s_id) {
		this.s_id = s_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIs_native() {
		return is_native;
	}

	public void setIs_native(String is_native) {
		this.is_native = is_native;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubmenuId() {
		return submenuId;
	}

	public void setSubmenuId(String submenuId) {
		this.submenuId = submenuId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	/**
	 * Leaves every field at its default: null Strings and s_id of 0.
	 */
	public SubMenuItem() {
		super();
	}

	/**
	 * Sets only the name; the url, flags, ids and s_id stay at their defaults until their setters
	 * are called.
	 */
	public SubMenuItem(String submenuitem_name) {
		super();
		this.submenuitem_name = submenuitem_name;
	}

	public String getSubmenuitem_name() {
		return submenuitem_name;
	}

	public void setSubmenuitem_name(String submenuitem_name) {
		this.submenuitem_name = submenuitem_name;
	}

}
