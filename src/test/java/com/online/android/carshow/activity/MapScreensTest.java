/*
 * Robolectric tests that walk the outdoor exhibition maps from the list of shows to one hall's
 * indoor map. Each test seeds rows through BackendTestBase helpers or the building table, opens a
 * screen with open, and reads the markers from the AMap that map finds. It then clicks a text and
 * checks the extras of the next started intent. Screens pass their data to each other only through
 * those extras and the static CarShowApplication fields, so a test sets the fields before it opens
 * a screen.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.baidu.android.pushservice.PushManager;
import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.SharedPreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapScreensTest extends BackendTestBase {

	/**
	 * setup() creates, starts and resumes the activity. Idling the main looper afterwards runs any
	 * work posted during setup, so markers and views are complete before the caller asserts on
	 * them.
	 */
	private static <T extends BaseActivity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Every screen in this file must hold an AMap MapView under R.id.map; any other view type
	 * there makes the cast throw.
	 */
	private static AMap map(BaseActivity activity) {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}

	@Test
	public void exhibitionsMapShowsEachExhibitionAndOpensItsArea() {
		// Push is stopped first so that the isPushEnabled check below can only pass if
		// MainActivity starts push itself on this launch.
		PushManager.stopWork(RuntimeEnvironment.getApplication());
		insertExhibition("1", "Show A", "车展中", "");
		insertExhibition("2", "Show B", "车展后", "");
		MainActivity activity = open(MainActivity.class, null);
		List<Marker> markers = map(activity).getMapScreenMarkers();
		assertEquals(2, markers.size());
		assertTrue("push starts on the first launch", PushManager.isPushEnabled(activity));

		// The label holds two spaces and must match exactly. The extras that follow show the
		// button acted on exhibition "2", the second row inserted.
		findText(activity, "进  入").performClick();
		Intent area = nextStarted(activity);
		assertEquals(MainActivity2.class.getName(), area.getComponent().getClassName());
		assertEquals("2", area.getStringExtra("exh_id"));
		assertEquals("Hall 2", area.getStringExtra("address"));

		// The restore button moves the camera back to a fixed target, and its latitude is pinned
		// here to 1e-9.
		activity.findViewById(R.id.restoreTv).performClick();
		assertEquals(39.92, map(activity).getCameraPosition().target.latitude, 1e-9);
		// One back press must not close the screen; it only shows the exit hint toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void chosenExhibitionAloneAndPushAsSet() {
		insertExhibition("1", "Show A", "车展中", "");
		insertExhibition("2", "Show B", "车展后", "");
		// With an exhibition chosen, only that show is drawn, so the marker count falls from 2 to
		// 1.
		CarShowApplication.exhibition_id = "1";
		// Push_Flag 1 stands in contrast to the first test's launch. Push is started on purpose
		// with is_push stored as false, so the later false result shows the screen stopped push to
		// follow the stored setting.
		SharedPreferenceUtils.putInt(RuntimeEnvironment.getApplication(), Common.SP_CheckApp, Common.Push_Flag, 1);
		SharedPreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), Common.SP_CheckApp, Common.is_push, false);
		PushManager.startWork(RuntimeEnvironment.getApplication(), 0, "key");
		MainActivity activity = open(MainActivity.class, null);
		assertEquals(1, map(activity).getMapScreenMarkers().size());
		assertEquals("Show A", map(activity).getMapScreenMarkers().get(0).getTitle());
		assertFalse(PushManager.isPushEnabled(activity));
	}

	/**
	 * The address becomes "Hall " plus the id. The area screen shows it as its title, which the
	 * area test checks.
	 */
	private static Intent area(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("exh_id", id).putExtra("address", "Hall " + id);
	}

	@Test
	public void areaShowsItsPointsAndOpensTheHalls() {
		// The location holds two "longitude,latitude" pairs separated by ';'. They give three
		// markers in all, and the third sits at the second pair's latitude of 39.92.
		insertExhibition("1", "Show A", "车展中", "116.41,39.91;116.42,39.92");
		MainActivity2 activity = open(MainActivity2.class, area("1"));
		List<Marker> markers = map(activity).getMapScreenMarkers();
		assertEquals(3, markers.size());
		assertEquals(39.92, markers.get(2).getPosition().latitude, 1e-9);
		assertEquals("Hall 1", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());

		// The halls intent carries the latitude of the first pair (39.91) and the mapid, roate and
		// pointx values of the seeded exhibition.
		findText(activity, "进入展区").performClick();
		Intent halls = nextStarted(activity);
		assertEquals(MainActivity3.class.getName(), halls.getComponent().getClassName());
		assertEquals("10001", halls.getStringExtra("mapid"));
		assertEquals(39.91, halls.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals("45", halls.getStringExtra("roate"));
		assertEquals("12961000", halls.getStringExtra("pointx"));

		// The close button leaves the info window hidden. onMarkerClick then toggles it: the first
		// click shows the window and the second hides it again.
		activity.findViewById(R.id.tv_infoClose).performClick();
		assertFalse(markers.get(0).isInfoWindowShown());
		activity.onMarkerClick(markers.get(0));
		assertTrue(markers.get(0).isInfoWindowShown());
		activity.onMarkerClick(markers.get(0));
		assertFalse(markers.get(0).isInfoWindowShown());
	}

	@Test
	public void areaOfAShowThatIsOverRefusesEntry() {
		// An exhibition in the "车展后" state still plots its single point plus one more marker, but
		// entering is refused with a toast and no intent.
		insertExhibition("2", "Show B", "车展后", "116.5,39.8");
		MainActivity2 activity = open(MainActivity2.class, area("2"));
		assertEquals(2, map(activity).getMapScreenMarkers().size());
		findText(activity, "进入展区").performClick();
		assertEquals("车展已经结束了！！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
	}

	@Test
	public void hallsOpenTheIndoorMapOfEachBuilding() {
		// Each row is b_id, exh_id, location, title, mapid. Only "Hall East" belongs to exhibition
		// 1, so the second building is filtered out. The two markers are the intent's own position
		// and Hall East.
		String[][] buildings = {{"1", "1", "116.43,39.93", "Hall East", "10004"}, {"2", "2", "116.5,39.8", "Other", "10005"}};
		for (String[] b : buildings) {
			ContentValues v = new ContentValues();
			v.put("b_id", b[0]);
			v.put("exh_id", b[1]);
			v.put("location", b[2]);
			v.put("title", b[3]);
			v.put("mapid", b[4]);
			v.put("zoom", "4");
			v.put("roate", "90");
			v.put("pointx", "1");
			v.put("pointy", "2");
			new DBManager(RuntimeEnvironment.getApplication()).getinstance().insert("building", null, v);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity3.class).putExtra("mapid", "10001")
				.putExtra("exh_id", "1").putExtra("latitude", 39.9).putExtra("longitude", 116.4).putExtra("zoom", "3")
				.putExtra("roate", "45").putExtra("pointx", "12961000").putExtra("pointy", "4861000");
		MainActivity3 activity = open(MainActivity3.class, intent);
		List<Marker> markers = map(activity).getMapScreenMarkers();
		assertEquals(2, markers.size());

		// Before any marker is chosen, entering forwards the screen's own intent extras unchanged.
		findText(activity, "进入展馆").performClick();
		Intent indoor = nextStarted(activity);
		assertEquals(MapsActivity1.class.getName(), indoor.getComponent().getClassName());
		assertEquals("10001", indoor.getStringExtra("mapid"));
		assertEquals("4861000", indoor.getStringExtra("pointy"));

		// Showing Hall East's info window makes it the selection, so the next entry forwards that
		// building's mapid, zoom and roate instead of the intent's.
		markers.get(1).showInfoWindow();
		assertEquals("Hall East", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
		findText(activity, "进入展馆").performClick();
		indoor = nextStarted(activity);
		assertEquals("10004", indoor.getStringExtra("mapid"));
		assertEquals("4", indoor.getStringExtra("zoom"));
		assertEquals("90", indoor.getStringExtra("roate"));
	}
}
