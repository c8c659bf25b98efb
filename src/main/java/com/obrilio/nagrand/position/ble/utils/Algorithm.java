/*
 * Loads a table of known beacons from a bundled SQLite file and turns scans of them into a
 * position estimate. getAllBeaconList must run first, after the name, package, resource and mode
 * setters, since it opens the database and fills the minor-keyed beacon map that every later step
 * reads. Each scan goes through accumulateData, which appends one RSSI entry per known beacon.
 * preprocessBeacons then derives X, Y and floor from distances and recent readings.
 * getCurrentFloorBeacons and Clear_RSSI_Chain work on a per-floor subset of that same map, so the
 * beacon objects are shared between both maps.
 */
package com.obrilio.nagrand.position.ble.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.obrilio.nagrand.position.ble.Beacon;
import com.obrilio.nagrand.position.ble.MyBeacon;
import com.obrilio.nagrand.position.ble.PMPointConverter;
import com.obrilio.nagrand.position.ble.Point3D;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Algorithm {

	/**
	 * These three are static although set through instance setters, so every instance shares the
	 * last values written.
	 */
	public static String DB_NAME = "";
	public static String PACKAGE_NAME = "";
	public static String DB_PATH = "";
	private final int BUFFER_SIZE = 400000;

	private int lowerLimit;
	private int upperLimit;
	private Map<Integer, MyBeacon> AllBeacons = new HashMap<Integer, MyBeacon>();
	private Map<Integer, MyBeacon> CurrentFloorBeacons = new HashMap<Integer, MyBeacon>();
	private double PositionX = 0; // absolute position

	private double PositionY = 0; // absolute position

	private volatile long PositionFloor = 0;
	private SQLiteDatabase database;
	private Context context;

	private int ResourceId = 0;

	private int QueueNO = 0;

	/**
	 * True uses the package directory itself; false uses its databases subfolder.
	 */
	private boolean isOrigin=true;//数据库读取模式是否原始

	public Algorithm(Context context) {
		super();

		this.context = context;
	}
	public void setLimit(int upperLimit,int lowerLimit){
		this.upperLimit=upperLimit;
		this.lowerLimit=lowerLimit;
	}
	public void setQueueNO(int No){
		this.QueueNO = No;
	}
	public void setOrigin(boolean isOrigin){
		this.isOrigin=isOrigin;
	}
	public void setDBName(String DBName){
		this.DB_NAME=DBName;
	}
	public void setPackageName(String PackageName){
		this.PACKAGE_NAME=PackageName;
	}
	public void setResourceID(int resource_id) {
		this.ResourceId = resource_id;
	}
	public  Map<Integer, MyBeacon> getAllBeaconList() {
		if(isOrigin){
			// With the usual data directory "/data", this gives "/data/data/" followed by the
			// package name.
			DB_PATH =  "/data"+Environment.getDataDirectory().getAbsolutePath()+"/"+PACKAGE_NAME;
		}else
		{
			DB_PATH =  "/data"+Environment.getDataDirectory().getAbsolutePath()+"/"+PACKAGE_NAME+"/databases/";
		}
		database = openDatabase(DB_PATH + "/" +  DB_NAME);
		AllBeacons = getBeacons();
		return AllBeacons;
	}

	public void setAllBeacons(ArrayList<MyBeacon> allBeacons) {
		for (MyBeacon b : allBeacons) {
			// Keyed by minor only, so two beacons sharing a minor leave just the later one.
			AllBeacons.put(b.getMinor(), b);
		}
	}

	/**
	 * Returns null if the query yields no cursor; duplicate minors in the table keep the last row
	 * read.
	 */
	public Map<Integer, MyBeacon> getBeacons() {
		Map<Integer, MyBeacon> tmpBeacons = null;
		Cursor cur = database.rawQuery("SELECT * FROM beacon", null);

		if (cur != null) {
			int count = cur.getCount();
			tmpBeacons = new HashMap<Integer, MyBeacon>(count);
			if (cur.moveToFirst()) {
				do {
					byte[] geom = cur.getBlob(cur.getColumnIndex("geom"));
					Point3D point = PMPointConverter.pointFromData(geom);
					String uuid = cur.getString(cur.getColumnIndex("uuid"));
					int major = cur.getInt(cur.getColumnIndex("major"));
					int minor = cur.getInt(cur.getColumnIndex("minor"));
					int floor = cur.getInt(cur.getColumnIndex("floor"));
					MyBeacon mybeacon = new MyBeacon(uuid, major, minor, floor,
							point);
					// Each beacon is tagged with the queue number set before loading, so
					// setQueueNO must come first.
					mybeacon.setQueueNO(QueueNO);
					tmpBeacons.put(minor, mybeacon);

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return tmpBeacons;
	}

	/**
	 * If the file is missing, it is first copied from the raw resource; returns null when that
	 * copy fails.
	 */
	private SQLiteDatabase openDatabase(String databasefilename) {

		SQLiteDatabase database = null;
		try {

			File dbfile = new File(databasefilename);
			// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
			if (!dbfile.exists()) {
				InputStream is = context.getResources().openRawResource(
						ResourceId);
				dbfile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);

				}
				fos.close();
				is.close();

			}
			database = SQLiteDatabase.openOrCreateDatabase(databasefilename,
					null);
			return database;
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return database;

	}

	public void accumulateData(List<Beacon> measuredBeacons) {
		ArrayList<MyBeacon> temp = new ArrayList<MyBeacon>();
		for (Beacon mb : measuredBeacons) {
			if (AllBeacons.containsKey(mb.getMinor())) {
				MyBeacon temp_b = AllBeacons.get(mb.getMinor());
				// A reading counts only if the major also matches, RSSI is negative and RSSI minus
				// measured power lies in [lowerLimit, upperLimit).
				if ( temp_b.getMajor() == mb.getMajor() && temp_b.getMinor() == mb.getMinor()&&mb.getRssi()<0&&mb.getRssi()-mb.getMeasuredPower()>=lowerLimit&&mb.getRssi()-mb.getMeasuredPower()<upperLimit){
					temp_b.setMeasuredPower(mb.getMeasuredPower());
					temp_b.add_RSSI(Integer.toString(mb.getRssi()));
					// Accepted beacons are taken out of the map so the padding loop below skips
					// them, keeping every beacon's chain one entry longer per scan.
					temp.add(AllBeacons.remove(mb.getMinor()));
				}
			}
		}
		for(MyBeacon temp_b : AllBeacons.values()){
			// Beacons not heard, or filtered out, get a "null" placeholder so chains stay aligned
			// across scans.
			temp_b.add_RSSI("null");
		}
		for(MyBeacon temp_b : temp){
			AllBeacons.put(temp_b.getMinor(), temp_b);
		}
	}

	/**
	 * If no beacon qualifies, the previous position and floor are kept.
	 */
	public void preprocessBeacons() {

		double tempx = 0;
		double tempy = 0;
		double tempd = 0;
		HashMap<Long, Long> mapFloor = new HashMap<Long, Long>();
		long floor = 0;

		for (Map.Entry<Integer, MyBeacon> item : AllBeacons.entrySet()) {

			MyBeacon temp = item.getValue();
			// Weights each qualifying beacon by 1/d²: beacons at x=0 with d=1 and x=10 with d=2
			// weigh 1 and 0.25, giving x = 2.5 / 1.25 = 2.
			if (temp.getDistance() != 0 && temp.getEffectiveNo() >= 4) {

				tempx += temp.getPosition().getX() / (temp.getDistance() * temp.getDistance());
				tempy += temp.getPosition().getY() / (temp.getDistance() * temp.getDistance());
				tempd += 1 / (temp.getDistance() * temp.getDistance());

				// Only beacons whose first chain entry is a real reading vote for their floor.
				if (!temp.getRSSI_chain().listIterator().next().equals("null") ) {

					if (mapFloor.containsKey(temp.getFloor())){
						Long num = mapFloor.get(temp.getFloor());
						num++;
						mapFloor.put(temp.getFloor(), num);
					}	
					else {
						System.out.println("====b===");
						mapFloor.put(temp.getFloor(), 1L);
					}
				}

			}
		}

		if (tempd != 0) {

			tempx /= tempd;
			tempy /= tempd;
			PositionX = tempx;
			PositionY = tempy;

			if (mapFloor.size() != 0) {

				System.out.println("======mapFloor.size()======" + mapFloor.size());
				long originNum = 0;
				Long num = 0L;
				for (Long key : mapFloor.keySet()) {
					Log.w("log", "======key======" + key);
					num = mapFloor.get(key);
					Log.w("log", "======num======" + num);
					// Using >= means a tie goes to whichever floor the HashMap yields last, an
					// order that is not defined.
					if (num >= originNum) {
						originNum = num;
						floor = key;
					}
				}

			}

			// Set even when no floor got a vote, in which case it becomes 0.
			PositionFloor = floor;
		}
	}

	public Map<Integer, MyBeacon> getUpdatedBeacons() {
		return CurrentFloorBeacons;
	}

	public Map<Integer, MyBeacon> getCurrentFloorBeacons(int floor) {

		// The same map object is cleared and refilled, so any map returned earlier by this or
		// getUpdatedBeacons changes too.
		CurrentFloorBeacons.clear();

		for (Map.Entry<Integer, MyBeacon> entry : AllBeacons.entrySet()) {
			Integer minor = entry.getKey();
			MyBeacon beacon = entry.getValue();

			if (beacon.getFloor() == floor) {
				CurrentFloorBeacons.put(minor, beacon);
			}

		}

		return CurrentFloorBeacons;
	}

	public void Clear_RSSI_Chain(){
		// keyed by minor, so walk the values rather than indices
		for(MyBeacon beacon : CurrentFloorBeacons.values()){
			beacon.clear_RSSI();
		}
	}
	public double getPositionX() {
		return PositionX;
	}

	public double getPositionY() {
		return PositionY;
	}

	public long getPositionFloor() {
		return PositionFloor;
	}

	public void closeDatabase() {
		database.close();
	}

}
