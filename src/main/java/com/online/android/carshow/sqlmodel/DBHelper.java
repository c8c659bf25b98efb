/*
 * Creates and upgrades the SQLite file my.db at schema version 2. onCreate builds six tables, each
 * with CREATE TABLE IF NOT EXISTS, so running it against a database that already has some of them
 * only adds the missing ones. Every column is declared VARCHAR or TEXT, and no table has a primary
 * key or constraint. onUpgrade applies per-version ALTER statements, then reuses onCreate to fill
 * in any absent tables.
 */
package com.online.android.carshow.sqlmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "my.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The exhibition table is created here with zoom, roate, pointx and pointy already
		// present. Fresh installs get these columns directly, while older databases receive them
		// through the version 2 branch of onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS exhibition(" + "exhibition_id VARCHAR,"
						+ "exhibition_name VARCHAR,"
						+ "exhibition_longitude VARCHAR,"
						+ " exhibition_latitude VARCHAR,"
						+ "exhibition_startime VARCHAR,"
						+ "exhibition_endtime VARCHAR,"
						+ "exhibition_address VARCHAR,"
						+ "exhibition_introduce VARCHAR,"
						+ "exhibition_mapid VARCHAR,"
						+ "exhibition_status VARCHAR,"
						+ "location TEXT,"
						+"zoom VARCHAR,"
						+"roate VARCHAR,"
						+"pointx VARCHAR,"
						+"pointy VARCHAR"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS gameconfig(" + "background_pic TEXT, " + "introduce VARCHAR, "
				+ "play_step VARCHAR," + "win_count VARCHAR" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_first(" + "directory1_id VARCHAR, " + "directory1_name VARCHAR,"
				+ "directory1_status VARCHAR" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_second(" + "directory1_id VARCHAR," + "directory2_name VARCHAR,"
				+ "directory2_id VARCHAR," + "directory2_status VARCHAR," + "is_native VARCHAR,"
				+ "directory2_url TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS push_message(" + "push_time VARCHAR," + "content VARCHAR,"
				+ "push_state VARCHAR" + ")");
		// building shares the four placement columns with exhibition; both tables get them through
		// the same ALTER step on upgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS building(" + "b_id VARCHAR," + "exh_id VARCHAR,"
				+ "location VARCHAR," + "title VARCHAR," + "mapid VARCHAR," + "zoom VARCHAR," + "roate VARCHAR,"
				+ "pointx VARCHAR," + "pointy VARCHAR" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVerson, int newVerson) {
		// The loop visits every version from the old one through the new one, inclusive. Going
		// from 1 to 2, i is 1, which hits default and does nothing, and then i is 2, which adds
		// the columns.
		for(int i=oldVerson;i<=newVerson;i++){
			switch (i) {
			case 2:
				sqLiteDatabase.execSQL("alter table exhibition add column zoom VARCHAR");
				sqLiteDatabase.execSQL("alter table exhibition add column roate VARCHAR");
				sqLiteDatabase.execSQL("alter table exhibition add column pointx VARCHAR");
				sqLiteDatabase.execSQL("alter table exhibition add column pointy VARCHAR");
				sqLiteDatabase.execSQL("alter table building add column zoom VARCHAR");
				sqLiteDatabase.execSQL("alter table building add column roate VARCHAR");
				sqLiteDatabase.execSQL("alter table building add column pointx VARCHAR");
				sqLiteDatabase.execSQL("alter table building add column pointy VARCHAR");
				// Called after the ALTERs so that any other tables the old file lacked are
				// created. Because of IF NOT EXISTS, tables that already exist are left as they
				// are.
				onCreate(sqLiteDatabase);
				break;

			default:
				break;
			}
		}
		
	}
}
