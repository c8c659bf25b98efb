/*
 * Robolectric tests for the nagrand indoor map screens: the zoom buttons, the series list, the
 * delayed introduction, the hand-off to full screen and a missing mapid. The map never finishes
 * initializing (checkInitializing stays true), so zoom is measured through coordinate conversion
 * instead of drawn output. open adds mapid as an int extra, or leaves it out when given -1.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.nagrand.view.MapView;
import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.R;
import com.online.android.carshow.view.ZoomController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The nagrand engine is the plain stand-in: its licence is refused, so no planar graph ever
 * arrives and the map stays blank (never started); everything else runs against the backend.
 */
public class MapsActivityTest extends BackendTestBase {

    /**
     * The screen-x distance between map x=0 and x=1 gives the current pixels per map unit. Zooming
     * in doubles it and zooming out halves it.
     */
    private static double unit(MapView map) {
        return map.converToScreenCoordinate(1, 0).x - map.converToScreenCoordinate(0, 0).x;
    }

    private static <T extends Activity> T open(Class<T> screen, int mapid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // -1 means no extra at all, so the screen sees a missing mapid rather than a value.
        if (mapid != -1) {
            intent.putExtra("mapid", mapid);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void mapScreenWithZoomButtonsSeriesListAndIntroduction() throws Exception {
        final MapsActivity activity = open(MapsActivity.class, 10003);
        MapView map = (MapView) activity.findViewById(R.id.mymaps);
        ZoomController zoom = (ZoomController) activity.findViewById(R.id.zoomcontroller);
        assertEquals(2, zoom.getChildCount());
        double unit = unit(map);
        // Child 0 zooms in and child 1 zooms out. Starting from u, one zoom in gives 2u, then two
        // zoom outs give u and then u/2.
        zoom.getChildAt(0).performClick();
        assertEquals(2 * unit, unit(map), 1e-9);
        zoom.getChildAt(1).performClick();
        zoom.getChildAt(1).performClick();
        assertEquals(unit / 2, unit(map), 1e-9);
        assertTrue(map.checkInitializing());

        final ListView series = (ListView) activity.findViewById(R.id.brandLv);
        waitFor(() -> series.getAdapter() != null);
        assertEquals(3, series.getAdapter().getCount());
        TextView row = (TextView) series.getAdapter().getView(1, null, series);
        assertEquals("新能源系列", row.getText().toString());
        row.performClick();
        final TextView introduction = (TextView) activity.findViewById(R.id.tv_interduce);
        // The introduction stays empty right after the tap, which is why the test sleeps past the
        // timer before waiting for the text.
        assertEquals("", introduction.getText().toString());
        // The screen asks for the introduction after its ten-second timer.
        Thread.sleep(10500);
        waitFor(() -> introduction.getText().toString().startsWith("E2馆"));
        // The request carries the mapid of the tapped row, 10004, not the mapid the screen was
        // opened with.
        assertTrue(server.received("GetMapIntroduce").get(0).contains("'MAPID':'10004'"));
        assertTrue(map.checkInitializing());

        activity.findViewById(R.id.fullall).performClick();
        Intent full = nextStarted(activity);
        assertEquals(MapsFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen intent gets mapid as an int and roate as a double, taken from the
        // selected series (10004, 45).
        assertEquals(10004, full.getIntExtra("mapid", -1));
        assertEquals(45.0, full.getDoubleExtra("roate", 0), 0);
    }

    @Test
    public void noMapIdOnlyShowsAToast() {
        MapsActivity activity = open(MapsActivity.class, -1);
        assertEquals("沒有室內地图！", ShadowToast.getTextOfLatestToast());
        // With no mapid the screen shows a toast and adds no zoom buttons.
        assertEquals(0, ((ZoomController) activity.findViewById(R.id.zoomcontroller)).getChildCount());
    }

    @Test
    public void screenWhoseZoomDidNotParseClosesWithoutACrash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("mapid", 10003)
                .putExtra("zoom", "2,5");
        // The test passes if an unparseable zoom such as "2,5" lets setup and destroy finish
        // without an exception.
        Robolectric.buildActivity(MapsActivity.class, intent).setup().destroy();
    }

    @Test
    public void fullScreenMapHasZoomButtonsAndExits() {
        MapsFullScreenActivity activity = open(MapsFullScreenActivity.class, 10003);
        MapView map = (MapView) activity.findViewById(R.id.mymaps2);
        ZoomController zoom = (ZoomController) activity.findViewById(R.id.zoomcontroller);
        assertEquals(2, zoom.getChildCount());
        double unit = unit(map);
        zoom.getChildAt(0).performClick();
        assertEquals(2 * unit, unit(map), 1e-9);
        assertTrue(map.checkInitializing());
        activity.findViewById(R.id.exitFull).performClick();
        assertTrue(activity.isFinishing());

        // The full-screen screen needs a mapid too; without one it only shows the same toast.
        open(MapsFullScreenActivity.class, -1);
        assertEquals("沒有室內地图！", ShadowToast.getTextOfLatestToast());
    }
}
