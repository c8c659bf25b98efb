/*
 * Exercises LauncherActivity start-up against the local backend: the network check, the version
 * check, syncing menus, exhibitions, game config and buildings into SQLite, and the delayed move
 * to MainActivity. Each test sets what the backend answers through serve and launches with a
 * simulated GPS location. It then polls with waitFor and inspects received requests, SQLite rows,
 * toasts, dialogs and started activities.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.sqlmodel.DBManager;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LauncherActivityTest extends BackendTestBase {

	/** Starts the launcher and gives it one location fix, as the device would. */
	private LauncherActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// The latitude 39.9 set here is what the APPUPDATE2 request is later checked to carry.
		shadowOf(lm).simulateLocation(fix);
		return activity;
	}

	private static long rows(String table) {
		return DatabaseUtils.queryNumEntries(new DBManager(RuntimeEnvironment.getApplication()).getinstance(), table);
	}

	@Test
	public void withoutNetworkOnlyToasts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launcher only toasts, and the backend never receives the
		// device registration request.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(LauncherActivity.class).setup();
		assertEquals("网络未连接，请检查设置", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("SendUserEquipment").isEmpty());
	}

	@Test
	public void syncsNewerDataThenReadsItBackAndOpensMain() throws Exception {
		LauncherActivity first = launch();
		waitFor(() -> CarShowApplication.menuItems.size() == 4 && rows("exhibition") == 2
				&& rows("gameconfig") == 1 && rows("building") == 3);
		assertTrue(server.received("SendUserEquipment").get(0).contains(DEVICE_ID));
		assertTrue(server.received("APPUPDATE2").get(0).contains("'LATITUDE':'39.9'"));
		// Advancing the main looper clock by 3 s lets the delayed start of MainActivity happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());
		assertEquals(4, CarShowApplication.menuItems.get(0).getSubMenuItemList().size());

		// Same versions again: nothing is fetched, the menus are read back from SQLite.
		CarShowApplication.menuItems.clear();
		LauncherActivity second = launch();
		waitFor(() -> CarShowApplication.menuItems.size() == 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The server counts requests over the whole test. A count still at 1 after the second
		// launch shows the menus and exhibitions were read from SQLite instead.
		assertEquals(1, server.received("GetMenuFirstFloor").size());
		assertEquals(1, server.received("GetAPPExhibition").size());
		assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
		// A second call that finds nothing shows the launch started MainActivity only once.
		assertNull("one MainActivity per launch", nextStarted(second));
	}

	@Test
	public void failedRefreshesStillOpenMainAndAreFetchedAgainNextLaunch() throws Exception {
		JSONObject data = defaultData();
		// Without these two answers both refreshes fail. Clearing the property later serves the
		// full default data, and the second launch must then fill in the exhibitions and submenus.
		data.remove("GetMenuSecondFloor");
		data.remove("GetAPPExhibition");
		serve(data);
		LauncherActivity first = launch();
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(first).getComponent().getClassName());

		System.clearProperty("carshow.backend.data");
		launch();
		waitFor(() -> rows("exhibition") == 2 && CarShowApplication.menuItems.size() == 4
				&& CarShowApplication.menuItems.get(0).getSubMenuItemList().size() == 4);
	}

	@Test
	public void newerAppVersionOnlyShowsTheUpgradeDialog() throws Exception {
		JSONObject data = defaultData();
		// Raising the reported app version to 2 makes the launcher show only the upgrade dialog:
		// no MainActivity after 3 s and no menu request.
		data.getJSONArray("APPUPDATE2").getJSONObject(0).put("APP_UPDATEVERSOR", "2");
		serve(data);
		LauncherActivity activity = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(nextStarted(activity));
		assertTrue(server.received("GetMenuFirstFloor").isEmpty());
	}

	@Test
	public void failedVersionCheckToasts() throws Exception {
		// An APPUPDATE2 answer that is an object with Success 0, instead of the default array,
		// makes the launcher toast and stay put.
		serve(new JSONObject().put("APPUPDATE2", new JSONObject().put("Success", "0")));
		LauncherActivity activity = launch();
		waitFor(() -> "sucess=0 ,请求失败！".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(nextStarted(activity));
	}
}
