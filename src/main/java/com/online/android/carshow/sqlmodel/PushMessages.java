/*
 * A plain holder for one push_message row. PushMessageReceiverImpl writes such rows with the time
 * as yyyy-MM-dd HH:mm:ss and the state "0".
 */
package com.online.android.carshow.sqlmodel;

/**
 * One row of the push_message table; state "0" is unread.
 */
public class PushMessages {
	private String push_time;
	private String content;
	private String state;

	public String getPush_time() {
		return push_time;
	}

	public void setPush_time(String push_time) {
		this.push_time = push_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
