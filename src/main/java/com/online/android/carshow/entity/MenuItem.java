/*
 * Holds a menu or question as plain fields set one at a time. It is Serializable, so it can be put
 * in an intent or bundle.
 */
package com.online.android.carshow.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A first-level menu with its sub-items; the questionnaire reuses it for one question (header,
 * question id and the option texts in bodylist).
 */
public class MenuItem implements Serializable {
	private String id;
	private String menu_name;
	private String status;
	private String question_header;
	private String question_id;
	/**
	 * Null until setBodylist is called; unlike the sub-item list, it has no default.
	 */
	private List<String> bodylist;
	/**
	 * Public and created empty, so callers add sub-items straight to it or to the list
	 * getSubMenuItemList returns, which is this same list. There is no setter.
	 */
	public List<SubMenuItem> subMenuItemList = new ArrayList<SubMenuItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenu_name() {
		return menu_name;
	}

	public void setMenu_name(String menu_name) {
		this.menu_name = menu_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<SubMenuItem> getSubMenuItemList() {
		return subMenuItemList;
	}

	public String getQuestion_header() {
		return question_header;
	}

	public void setQuestion_header(String question_header) {
		this.question_header = question_header;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	public List<String> getBodylist() {
		return bodylist;
	}

	public void setBodylist(List<String> bodylist) {
		this.bodylist = bodylist;
	}
}
