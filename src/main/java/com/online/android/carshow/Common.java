package com.online.android.carshow;

/**
 * Preference names and keys, and the game's counts.
 */
public class Common {
	/** Name of the preferences that keep the launch flags and the stored data versions. */
	public static final String SP_CheckApp = "SP_CheckApp";
	public static final String app_first = "app_first";
	public static final String menu_verson = "menu_verson";
	public static final String exhibition_verson = "exhibition_verson";
	public static final String game_verson = "game_verson";
	public static final String Push_Flag = "Push_Flag";
	public static final String is_push = "is_push";
	/** Beacons to find for a win, and the count at which the stop beacon ends the game; GameActivity sets both from gameconfig. */
	public static int WINNING_GAME_COUNT;
	public static int STOP_GAME_COUNT;
	/** Licence key of the indoor map engine: a placeholder, so the engine refuses it. */
	public static final String APP_KEY = "YOUR_NAGRAND_LICENSE_KEY";
}
