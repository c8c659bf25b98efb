/*
 * Robolectric tests for the norbetor indoor map screens, which download a .fmap file from the test
 * server and show one point of it. serveMaps points the map library at the server before each
 * test. await polls a condition while it advances the main looper. assertShown checks the result:
 * the file has loaded, the view is in 2D mode, the point is centred, and the scale and rotation
 * are right. The series list switches maps and fetches each map's introduction, and the buttons
 * open the full-screen map or a web page and report user actions to SendUserDostring.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapCoordZType;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The norbetor indoor map screens against the backend stand-in and the stand-in renderer. */
public class Maps1Test extends BackendTestBase {

    @Before
    public void serveMaps() {
        // The server's port is only known at runtime, so the URL is built before each test, ahead
        // of any activity that reads the property.
        System.setProperty("norbetor.server.url", "http://127.0.0.1:" + server.port() + "/files/norbetor/");
    }

    /**
     * The condition is checked before each wait, so a condition that already holds returns at
     * once. Each round advances the main looper by 20 ms of virtual time for posted callbacks, and
     * sleeps 10 ms of real time so the background download can progress. Once the deadline has
     * passed, the assert fails with "timed out".
     */
    private static void await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Waits for the map file, then checks 2D mode, the point moved to the centre, zoom and rotation. */
    private static void assertShown(FMMapView view, String mapId, double x, double y, double zoom, double degrees,
            double width, double height) throws Exception {
        final FMMap map = view.getFMMap();
        // The loaded path must end in the map id plus ".fmap", for example "10003.fmap", which
        // proves the requested file and not the previous one is shown.
        await(10000, () -> map.currentMapPath() != null && map.currentMapPath().endsWith(mapId + ".fmap"));
        assertEquals(FMViewMode.FMVIEW_MODE_2D, map.currentFMViewMode());
        FMScreenCoord p = map.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION, new FMMapCoord(x, y, 0));
        FMScreenCoord east = map.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION, new FMMapCoord(x + 1, y, 0));
        // A tolerance of half a pixel allows for rounding to screen pixels.
        assertEquals(view.getWidth() / 2.0, p.x, 0.5);
        assertEquals(view.getHeight() / 2.0, p.y, 0.5);
        // fit is the scale that makes a map of width by height fill the view. One map unit east
        // must then span fit*zoom pixels. For a 400x360 view and a 200x180 map, fit = min(2, 2) =
        // 2, so zoom 2.5 expects 5 pixels.
        double fit = Math.min(view.getWidth() / width, view.getHeight() / height);
        assertEquals(fit * zoom, Math.hypot(east.x - p.x, east.y - p.y), 1e-3);
        // Screen y grows downward, so p.y - east.y is taken to measure the angle
        // counter-clockwise. At 90 degrees, a step east points straight up.
        assertEquals(degrees, Math.toDegrees(Math.atan2(p.y - east.y, east.x - p.x)), 0.01);
    }

    @Test
    public void indoorMapSeriesListIntroductionAndButtons() throws Exception {
        // This screen takes zoom and rotation as strings, which it must parse itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity1.class).putExtra("mapid", "10003")
                .putExtra("zoom", "2.5").putExtra("roate", "90").putExtra("pointx", "12974998.1").putExtra("pointy", "4877440.7");
        MapsActivity1 activity = Robolectric.buildActivity(MapsActivity1.class, intent).setup().get();
        FMMapView view = (FMMapView) activity.findViewById(R.id.mapview);
        assertShown(view, "10003", 12974998.1, 4877440.7, 2.5, 90, 200, 180);

        final ListView series = (ListView) activity.findViewById(R.id.brandLv);
        // The series list is filled asynchronously and must reach its three entries.
        await(10000, () -> series.getAdapter() != null && series.getAdapter().getCount() == 3);
        // Tapping row 1 loads map 10004 with its own centre point, zoom 3 and rotation 45 degrees,
        // and the map extent changes to 200x160.
        series.getAdapter().getView(1, null, series).findViewById(R.id.brand_tv).performClick();
        assertShown(view, "10004", 12975102.9, 4877379.5, 3, 45, 200, 160);
        final TextView intro = (TextView) activity.findViewById(R.id.tv_interduce);
        await(15000, () -> intro.getText().toString().equals("E2馆：纯电与插混车型展区，设试驾预约台。"));

        activity.findViewById(R.id.fullall).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsFullScreenActivity1.class.getName(), full.getComponent().getClassName());
        assertEquals("10004", full.getStringExtra("mapid"));
        // The full-screen screen receives zoom as a float, unlike the string this screen was
        // given.
        assertEquals(3f, full.getFloatExtra("zoom", 0), 0);
        activity.findViewById(R.id.chexingdaolan).performClick();
        assertEquals(MyWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both the button label and the page label must appear in the recorded user-action
        // requests.
        await(10000, () -> server.received("SendUserDostring").toString().contains("车型导览"));
        assertTrue(server.received("SendUserDostring").toString().contains("观展攻略_车系"));
        series.getAdapter().getView(2, null, series).findViewById(R.id.brand_tv).performClick(); // 10005 has no introduction
        // The second introduction request is awaited, then a pause and an idle let its reply be
        // applied. Only then does the empty text prove that a map without an introduction clears
        // E2's text instead of keeping it.
        await(15000, () -> server.received("GetMapIntroduce").size() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", intro.getText().toString());

        activity.findViewById(R.id.menu_back).performClick();
        assertTrue(activity.isFinishing());
        // Closing the screen resets the map's view handle to 0.
        assertEquals(0, view.getFMMap().getViewHandle());
    }

    @Test
    public void screenWhoseZoomDidNotParseGoesBackWithoutACrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity1.class).putExtra("mapid", "10003")
                .putExtra("zoom", "2,5");
        MapsActivity1 activity = Robolectric.buildActivity(MapsActivity1.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenIndoorMap() throws Exception {
        // Unlike MapsActivity1, the full-screen screen takes zoom as a float and rotation and
        // point as doubles.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsFullScreenActivity1.class).putExtra("mapid", "10005")
                .putExtra("zoom", 2f).putExtra("roate", 0d).putExtra("pointx", 13503240.2).putExtra("pointy", 3656801.6);
        MapsFullScreenActivity1 activity = Robolectric.buildActivity(MapsFullScreenActivity1.class, intent).setup().get();
        FMMapView view = (FMMapView) activity.findViewById(R.id.mymaps2);
        assertShown(view, "10005", 13503240.2, 3656801.6, 2, 0, 200, 200);
        activity.findViewById(R.id.exitFull).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, view.getFMMap().getViewHandle());
    }
}
