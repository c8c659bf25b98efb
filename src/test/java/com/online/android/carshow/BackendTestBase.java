package com.online.android.carshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.online.android.carshow.sqlmodel.DBManager;

import carshow.backend.BackendServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app against the backend stand-in on 127.0.0.1, with a fresh static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	/** The device id that the server has seen win the game (stubs/server/data.json). */
	protected static final String DEVICE_ID = "3f6c1a2b9d0e4857";
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("carshow.service.url", server.url());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		CarShowApplication.exhibition_id = "-1";
		CarShowApplication.menuItems.clear();
		CarShowApplication.subMenuItems.clear();
	}

	@After
	public void stopBackend() {
		server.stop();
		System.clearProperty("carshow.service.url");
		System.clearProperty("carshow.backend.data");
	}

	/** The data that the backend stand-in answers from by default. */
	public static JSONObject defaultData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"));
	}

	/** Has the backend stand-in answer from data instead, until the property is cleared. */
	public static void serve(JSONObject data) throws Exception {
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.toString().getBytes("UTF-8"));
		System.setProperty("carshow.backend.data", file.toString());
	}

	/**
	 * Runs the main looper, 20 ms of its clock at a time so that frames and layouts happen, until
	 * the condition holds; replies arrive from a background thread.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The first visible view under root that shows exactly this text. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Inserts one exhibition row as the launcher stores it. */
	protected static void insertExhibition(String id, String name, String status, String location) {
		ContentValues v = new ContentValues();
		v.put("exhibition_id", id);
		v.put("exhibition_name", name);
		v.put("exhibition_longitude", "116.3" + id);
		v.put("exhibition_latitude", "39.9" + id);
		v.put("exhibition_startime", "2026/05/01");
		v.put("exhibition_endtime", "2099/05/02");
		v.put("exhibition_address", "Hall " + id);
		v.put("exhibition_mapid", "1000" + id);
		v.put("exhibition_status", status);
		v.put("location", location);
		v.put("zoom", "3");
		v.put("roate", "45");
		v.put("pointx", "12961000");
		v.put("pointy", "4861000");
		new DBManager(RuntimeEnvironment.getApplication()).getinstance().insert("exhibition", null, v);
	}
}
