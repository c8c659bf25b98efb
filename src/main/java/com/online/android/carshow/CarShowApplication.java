package com.online.android.carshow;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.online.android.carshow.entity.MenuItem;
import com.online.android.carshow.entity.SubMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that the screens share: the exhibition chosen by the version check ("-1" shows
 * every exhibition), the game status, the title and URL of the menu item tapped last, and the menus.
 */
public class CarShowApplication extends Application {
	public static String exhibition_id = "-1";
	public static String game_status;
	public static String title;
	public static String url;
	public static List<MenuItem> menuItems = new ArrayList<MenuItem>();
	public static List<SubMenuItem> subMenuItems = new ArrayList<SubMenuItem>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
