/*
 * Maps the numeric error codes used by the download managers and map loading to English messages.
 * Any code not listed yields "unknown error" followed by the number.
 */
package com.norbetor.android;

/**
 * 错误码说明
 */
public class FMErrorMsg {
	public static String getErrorMsg(int code) {
		switch (code) {
		case 11:
			return "map data failed to initialize";
		case 12:
			return "map package download failed";
		case 14:
			return "map file does not exist";
		case 50:
			return "theme file is incomplete";
		case 51:
			return "theme package download failed";
		case 53:
			return "theme file does not exist";
		default:
			return "unknown error " + code;
		}
	}
}
