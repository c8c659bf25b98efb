package com.online.android.carshow.entity;

/**
 * A choice of a spinner: the key sent to the server and the text shown.
 */
public class KeyAndText {
	private String key;
	private String text;

	public KeyAndText(String key, String text) {
		this.key = key;
		this.text = text;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
