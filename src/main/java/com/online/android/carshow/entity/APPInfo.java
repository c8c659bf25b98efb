/*
 * A serializable holder of ten private values, with a getter and setter for each and no other
 * logic. Six are ints, which default to 0 when never set, and four are Strings, which default to
 * null. Every setter stores its argument as given, with no checks on range, null or empty text.
 */
package com.online.android.carshow.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the Java runtime derives one from the class's shape; adding,
 * removing or retyping a field changes it, and older serialized copies then fail to deserialize.
 */
public class APPInfo implements Serializable {
	private String exhibtion_id;
	private int game_status;
	private int game_verson;
	private int app_updateverson;
	private String app_updateurl;
	private int loadingPic_verson;
	private String loadingPic_url;
	private int menu_verson;
	private int exhibtion_verson;
	private String equipment_no;

	public String getExhibtion_id() {
		return exhibtion_id;
	}

	public void setExhibtion_id(String exhibtion_id) {
		this.exhibtion_id = exhibtion_id;
	}

	public int getGame_status() {
		return game_status;
	}

	public void setGame_status(int game_status) {
		this.game_status = game_status;
	}

	public int getGame_verson() {
		return game_verson;
	}

	public void setGame_verson(int game_verson) {
		this.game_verson = game_verson;
	}

	public int getApp_updateverson() {
		return app_updateverson;
	}

	public void setApp_updateverson(int app_updateverson) {
		this.app_updateverson = app_updateverson;
	}

	public String getApp_updateurl() {
		return app_updateurl;
	}

	public void setApp_updateurl(String app_updateurl) {
		this.app_updateurl = app_updateurl;
	}

	public int getLoadingPic_verson() {
		return loadingPic_verson;
	}

	public void setLoadingPic_verson(int loadingPic_verson) {
		this.loadingPic_verson = loadingPic_verson;
	}

	public String getLoadingPic_url() {
		return loadingPic_url;
	}

	public void setLoadingPic_url(String loadingPic_url) {
		this.loadingPic_url = loadingPic_url;
	}

	public int getMenu_verson() {
		return menu_verson;
	}

	public void setMenu_verson(int menu_verson) {
		this.menu_verson = menu_verson;
	}

	public int getExhibtion_verson() {
		return exhibtion_verson;
	}

	public void setExhibtion_verson(int exhibtion_verson) {
		this.exhibtion_verson = exhibtion_verson;
	}

	public String getEquipment_no() {
		return equipment_no;
	}

	public void setEquipment_no(String equipment_no) {
		this.equipment_no = equipment_no;
	}

}
