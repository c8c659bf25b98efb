/*
 * Each DBManager makes its own DBHelper. getinstance returns that helper's writable database,
 * which the helper opens on the first call and reuses afterwards.
 */
package com.online.android.carshow.sqlmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database through DBHelper.
 */
public class DBManager {
	private DBHelper helper;

	public DBManager(Context context) {
		helper = new DBHelper(context);
	}

	public SQLiteDatabase getinstance() {
		return helper.getWritableDatabase();
	}
}
