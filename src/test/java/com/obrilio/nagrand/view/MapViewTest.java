/*
 * Checks how MapView converts map points to screen pixels under zoom, rotation, recentring and a
 * newly drawn graph. It also checks the single-tap callback, the release of the native pointer,
 * and how NativeOverlayController places overlay views in a container. Each test starts from a
 * 400x600 view at ratio 2 centred on map point (100,50). Every expected pixel value below is
 * derived from that state.
 */
package com.obrilio.nagrand.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.overlay.ButtonOverlay;
import com.obrilio.nagrand.view.overlay.NativeOverlayController;
import com.obrilio.nagrand.view.overlay.TextOverlay;
import com.online.android.carshow.view.ZoomController;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private Activity activity;
    private MapView map;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        map = new MapView(activity, null);
        map.layout(0, 0, 400, 600);
        map.initRatio(2);
        map.moveToPoint(new Coordinate(100, 50));
    }

    private void assertScreen(double x, double y, double mapX, double mapY) {
        Types.Point point = map.converToScreenCoordinate(mapX, mapY);
        assertEquals(x, point.x, 1e-6);
        assertEquals(y, point.y, 1e-6);
    }

    @Test
    public void zoomButtonsRotationMoveAndTaps() {
        // Map (100,50) lands on the screen centre. Moving 5 units right gives +10 px and 5 up
        // gives -10 px, so the scale is 2 and screen y runs opposite to map y.
        assertScreen(200, 300, 100, 50);
        assertScreen(210, 300, 105, 50);
        assertScreen(200, 290, 100, 55);
        ZoomController zoom = new ZoomController(activity, null);
        new LinearLayout(activity).addView(zoom, new LinearLayout.LayoutParams(40, 80));
        zoom.setMapView(map);
        assertEquals(2, zoom.getChildCount());
        zoom.getChildAt(0).performClick();
        // The first child zooms in: the same 5 units now span 20 px, which is scale 4.
        assertScreen(220, 300, 105, 50);
        zoom.getChildAt(1).performClick();
        zoom.getChildAt(1).performClick();
        // Two clicks on the second child halve the scale twice, down to 1: 5 units now span 5 px.
        assertScreen(205, 300, 105, 50);
        Types.Point pivot = new Types.Point();
        pivot.x = 105;
        pivot.y = 50;
        map.rotate(pivot, 90);
        assertScreen(205, 300, 105, 50);
        // Rotating 90 degrees about (105,50) keeps the pivot fixed. A point 5 units left of it
        // moves from 5 px left of the pivot to 5 px below it on screen.
        assertScreen(205, 305, 100, 50);
        map.moveToPoint(new Coordinate(0, 0));
        assertScreen(200, 300, 0, 0);
        map.drawPlanarGraph(new PlanarGraph(1, false) { }); // another map starts unrotated
        // Scale 1 survives the new graph: (5,0) is 5 px right of the centre.
        assertScreen(205, 300, 5, 0);

        final float[] tap = new float[2];
        map.setOnSingleTapListener(new OnSingleTapListener() {
            @Override
            public void onSingleTap(MapView mapView, float x, float y) {
                assertSame(map, mapView);
                tap[0] = x;
                tap[1] = y;
            }
        });
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 40, 0));
        // The listener receives the view itself and the raw screen coordinates of the down/up pair
        // sent 50 ms apart.
        assertEquals(30, tap[0], 0);
        assertEquals(40, tap[1], 0);
        map.drop();
        assertTrue(map.getPtr().isRelase());
    }

    /**
     * Checks the condition before each poll and runs queued main-looper work between polls. It
     * fails after 5 s, because view changes posted to the looper only happen when it is idled.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void overlaysArePlacedOverTheMapOnceItStarted() throws Exception {
        final FrameLayout container = new FrameLayout(activity);
        container.layout(0, 0, 400, 600);
        NativeOverlayController controller = new NativeOverlayController(map);
        controller.init(container);
        final TextOverlay text = new TextOverlay(activity);
        final double[] at = {110, 60};
        text.init(at);
        final ButtonOverlay button = new ButtonOverlay(activity);
        button.init(new double[]{400, 50});

        assertTrue(map.checkInitializing());
        controller.add(text);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.getParent() == container;
            }
        });
        // The pause and extra idle give any late update a chance to run before checking that the
        // text stays hidden while the map initialises.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, text.getVisibility());

        map.start();
        assertFalse(map.checkInitializing());
        controller.add(button);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.getVisibility() == View.VISIBLE && button.getParent() == container;
            }
        });
        // (110,60) is 10 units right of and above the centre, giving 200+10·2=220 and 300-10·2=280
        // as the overlay's own x and y.
        assertEquals(220, text.getX(), 0);
        assertEquals(280, text.getY(), 0);
        // (400,50) projects to x 200+300·2=800, which lies past the 400-px width, and the button
        // is hidden.
        assertEquals(View.INVISIBLE, button.getVisibility());

        at[0] = 90;
        // The overlay reads the same array it was given in init, so editing it and refreshing
        // moves the view to 200+(90-100)·2=180.
        controller.refresh();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return text.getX() == 180;
            }
        });
        controller.remove(text);
        controller.removeAll();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return container.getChildCount() == 0;
            }
        });
        assertNull(text.getParent());
    }
}
