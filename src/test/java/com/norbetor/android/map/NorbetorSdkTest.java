/*
 * Drives the map SDK through its public calls under Robolectric, against a local backend that
 * serves map and theme files. Each test opens a map, then checks results through listener events,
 * screen projections, and the per-handle state that JniView and JniScene expose. The helpers share
 * state: open() replaces the view and map fields and waits for the first init event, and await()
 * pumps the main looper with real sleeps in between. Events from every listener go into one list,
 * so tests address them by arrival order.
 */
package com.norbetor.android.map;

import static org.junit.Assert.assertArrayEquals;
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
import android.view.ViewConfiguration;

import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.data.FMMapDataManager;
import com.norbetor.android.map.animator.FMAnimator;
import com.norbetor.android.map.animator.FMGroupAnimator;
import com.norbetor.android.map.animator.FMPathAnimator;
import com.norbetor.android.map.animator.FMSceneAnimator;
import com.norbetor.android.map.animator.OnFMAnimatorListener;
import com.norbetor.android.map.event.OnFMMapClickListener;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMMapLongPressListener;
import com.norbetor.android.map.event.OnFMMapThemeListener;
import com.norbetor.android.map.event.OnFMNodeListener;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.layer.FMLineLayer;
import com.norbetor.android.map.layer.FMModelLayer;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.map.marker.FMNode;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import carshow.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK through its public calls; the native renderer is the plain stand-in (JniView/JniScene). */
@RunWith(RobolectricTestRunner.class)
public class NorbetorSdkTest {
    /**
     * CENTER is where the opened map 10003 is expected to sit at the view centre; MODEL lies about
     * two map units from it (1.9 in x, 0.7 in y) at a point where the tests expect a pickable
     * model.
     */
    static final FMMapCoord CENTER = new FMMapCoord(12975000, 4877440, 0);
    static final FMMapCoord MODEL = new FMMapCoord(12974998.1, 4877440.7, 0);
    private static BackendServer backend;
    private final List<Object> events = new CopyOnWriteArrayList<Object>();
    private FMMapView view;
    private FMMap map;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // The server URL is set once for the class, before any map opens, so every test downloads
        // from this backend.
        System.setProperty("norbetor.server.url", "http://127.0.0.1:" + backend.port() + "/files/norbetor");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Checks the condition first, so one that already holds returns without pumping. Otherwise it
     * advances the main looper 20 ms and sleeps 10 ms of real time, which lets background
     * downloads progress, and fails with "timed out" after ten seconds of wall clock.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Builds a fresh activity and view on each call and returns only after the first init event,
     * so until a test clears the list, events.get(0) is that open result.
     */
    private void open(String mapId) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FMMapView(activity);
        activity.setContentView(view);
        map = view.getFMMap();
        map.setOnFMMapInitListener(new OnFMMapInitListener() {
            public void onMapInitSuccess(String path) {
                events.add("ok " + path);
            }

            public void onMapInitFailure(String path, int code) {
                events.add("fail " + code + " " + path);
            }
        });
        map.openMapById(mapId);
        await(() -> !events.isEmpty());
    }

    private FMScreenCoord screen(FMMapCoord c) {
        // Projects a map coordinate to screen pixels on group 1, taking Z as MAPCOORDZ_EXTENT.
        return map.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_EXTENT, c);
    }

    /** Screen pixels per map unit. */
    private double unit() {
        // Measures scale by projecting CENTER and a point 100 units east, then dividing their
        // pixel distance by 100; hypot keeps the result right after rotation or tilt. For example,
        // points 250 px apart give 2.5.
        FMScreenCoord a = screen(CENTER), b = screen(new FMMapCoord(CENTER.x + 100, CENTER.y, 0));
        return Math.hypot(b.x - a.x, b.y - a.y) / 100;
    }

    private float[] group(int gid) {
        // Reads the float array JniScene keeps for a group's handle. The group animator test shows
        // index 2 following the move's z and index 3 the alpha, e.g. { 0, 0, 80, 1 } after a move
        // to 80 at full alpha.
        return JniScene.group(map.getFMGroupProxy().getFMGroup(gid).getHandle());
    }

    /**
     * Records only ended animators, so the list size counts completions; cancel() and clear()
     * count too, as the later tests show.
     */
    private OnFMAnimatorListener endTo(final List<Object> out) {
        return new OnFMAnimatorListener() {
            public void startAnimator(FMAnimator animator) {
            }

            public void endAnimator(FMAnimator animator) {
                out.add(animator);
            }
        };
    }

    @Test
    public void openByIdByPathAndRelease() throws Exception {
        open("10003");
        String path = FMMapDataManager.getDataManager().getFMMapFilePath("10003");
        assertEquals("ok " + path, events.get(0));
        // Map 10003 has groups 1, 2 and 3 in that order; later tests use these ids.
        assertArrayEquals(new int[] { 1, 2, 3 }, map.getMapGroupIds());
        assertEquals(path, map.currentMapPath());

        // An id the backend lacks fails with code 12, and the event carries the path the file
        // would have had.
        map.openMapById("99999");
        await(() -> events.size() == 2);
        assertEquals("fail 12 " + FMMapDataManager.getDataManager().getFMMapFilePath("99999"), events.get(1));
        // A local file that exists but is not a map fails with code 11 instead, which sets a bad
        // file apart from a missing download.
        File bad = new File(view.getContext().getFilesDir(), "bad.fmap");
        FileWriter w = new FileWriter(bad);
        w.write("not a map");
        w.close();
        map.openMapByPath(bad.getPath());
        await(() -> events.size() == 3);
        assertEquals("fail 11 " + bad.getPath(), events.get(2));
        map.openMapByPath(path); // a failed load does not block the next one
        await(() -> events.size() == 4);
        assertEquals("ok " + path, events.get(3));
        // A missing local path fails with 14 during the call itself: the event is checked without
        // any await.
        map.openMapByPath("/none.fmap");
        assertEquals("fail 14 /none.fmap", events.get(4));

        // The handle is read before onDestory because that call zeroes it and JniView then holds
        // no state for the old value.
        long handle = map.getViewHandle();
        map.onDestory();
        assertEquals(0, map.getViewHandle());
        assertNull(JniView.state(handle));
    }

    @Test
    public void cameraAndCoordinates() throws Exception {
        open("10003");
        FMScreenCoord c = screen(CENTER);
        assertEquals(view.getWidth() / 2f, c.x, 0.5);
        assertEquals(view.getHeight() / 2f, c.y, 0.5);
        // move() drags the map so the point under the first screen coordinate ends under the
        // second: p, taken at (10, 20), lands on (110, 70).
        FMMapCoord p = map.toFMMapCoord(1, new FMScreenCoord(10, 20));
        map.move(new FMScreenCoord(10, 20), new FMScreenCoord(110, 70));
        assertEquals(110, screen(p).x, 0.01);
        assertEquals(70, screen(p).y, 0.01);
        map.setMapCenter(1, p);
        assertEquals(c.x, screen(p).x, 0.01);

        FMMapExtent e = map.getFMMapExtent();
        double unit = unit();
        // zoom(2) doubles pixels per unit and halves the extent's width. zoomIn followed by
        // zoomOut then takes the scale from 2 to 1.5 times the original, so the two steps do not
        // cancel.
        map.zoom(2f);
        assertEquals(2 * unit, unit(), 1e-5);
        assertEquals((e.maxX - e.minX) / 2, map.getFMMapExtent().maxX - map.getFMMapExtent().minX, 1e-6);
        map.zoomIn();
        map.zoomOut();
        assertEquals(1.5 * unit, unit(), 1e-5);
        map.setRotate((float) (Math.PI / 2)); // map x axis now points up the screen
        // setRotate takes radians (PI/2 is a quarter turn), whereas the scene animator's
        // animateRotate takes degrees. After the turn, a point 10 units east has the same screen x
        // and a smaller y.
        FMScreenCoord east = screen(new FMMapCoord(p.x + 10, p.y, 0));
        assertEquals(screen(p).x, east.x, 0.01);
        assertTrue(east.y < screen(p).y);

        map.setTiltAngle(45);
        assertEquals(45, map.currentTiltAngle(), 1e-3);
        // Switching to 2D mode also turns off the tilt gesture in the view's gesture controller.
        map.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
        assertFalse(view.getFMMapGestureEnableController().isEnableMapTilt());
        assertEquals(FMViewMode.FMVIEW_MODE_2D, map.currentFMViewMode());

        FMPickMapCoordResult r = map.pickMapCoord(30, 40);
        assertEquals(1, r.groupId);
        assertEquals(map.toFMMapCoord(1, new FMScreenCoord(30, 40)).x, r.mapCoord.x, 1e-6);
        FMScreenCoord m = screen(MODEL);
        // pick() finds the model 2 px right of MODEL's projection but nothing 200 px away.
        assertEquals(MODEL.x, ((FMModel) map.pick(m.x + 2, m.y)).getCenterMapCoord().x, 1e-6);
        assertNull(map.pick(m.x + 200, m.y));

        map.setRotate(0);
        // With rotation back at 0, setFullScreen must fit an extent reaching at least 100 units
        // either side of CENTER in x and 90 in y.
        map.setFullScreen();
        e = map.getFMMapExtent();
        assertTrue(e.minX <= 12974900 && e.maxX >= 12975100 && e.minY <= 4877350 && e.maxY >= 4877530);
    }

    @Test
    public void floorGroupsFocusAndMultiDisplay() throws Exception {
        open("10003");
        assertArrayEquals(new int[] { 1 }, map.getDisplayGroupIds());
        // With three groups shown and no focus given, focus is index 1, which is group 2. getFocus
        // returns an index and getFocusGroupId a group id, so focusing group 3 gives index 2.
        map.setMultiDisplay(new int[] { 1, 2, 3 });
        assertEquals(1, map.getFocus());
        assertEquals(2, map.getFocusGroupId());
        map.setFocusByGroupId(3);
        assertEquals(2, map.getFocus());
        assertArrayEquals(new float[] { 0, 0, -100, 0.5f }, group(1), 1e-6f);
        assertArrayEquals(new float[] { 0, 0, 0, 1 }, group(3), 1e-6f);

        // Alphas passed per group replace the defaults, so group 1 reads 0.2; with two groups,
        // focus is index 1, group 2.
        map.setMultiDisplay(new int[] { 1, 2 }, new float[] { 0.2f, 0.8f });
        assertEquals(1, map.getFocus());
        assertEquals(0.2f, group(1)[3], 1e-6);
        // setFocusAnimated changes the focus id at once, but group state moves over frames, so the
        // await waits for group 1 to reach alpha 1 and group 2 to reach z 50 and alpha 0.5.
        map.setFocusAnimated(0);
        assertEquals(1, map.getFocusGroupId());
        await(() -> group(1)[3] == 1f && group(2)[2] == 50f && group(2)[3] == 0.5f);

        map.setMultiDisplay(new int[] { 1, 2, 3 }, 2);
        events.clear();
        map.openMapById("10004"); // its groups are 1 and 2: the map before's display and focus go
        await(() -> !events.isEmpty());
        assertArrayEquals(new int[] { 1 }, map.getDisplayGroupIds());
        assertEquals(1, map.getFocusGroupId());
    }

    @Test
    public void layersThroughTheProxy() throws Exception {
        open("10003");
        FMLayerProxy proxy = map.getFMLayerProxy();
        // layers(g) lists a group's built-in layers in the order extent, ground, model, label,
        // facility, as the same objects the proxy returns; the proxy gives null for a group the
        // map lacks.
        List<FMLayer> layers = map.layers(2);
        assertEquals(Arrays.<FMLayer>asList(proxy.getFMExtentLayer(2), proxy.getFMGroundLayer(2),
                proxy.getFMModelLayer(2), proxy.getFMLabelLayer(2), proxy.getFMFacilityLayer(2)), layers);
        assertNull(proxy.getFMModelLayer(9));

        FMImageLayer images = new FMImageLayer(map, 2);
        // Index 0 puts the added layer first. A second removeLayer returns false, leaving the five
        // built-in layers.
        map.addLayer(0, images);
        assertSame(images, map.layers(2).get(0));
        assertTrue(map.isContainFMLayer(images));
        assertTrue(map.removeLayer(images));
        assertFalse(map.removeLayer(images));
        assertEquals(5, map.layers(2).size());
        // removeAll drops the built-in layers too, leaving group 1 with none.
        map.removeAll();
        assertTrue(map.layers(1).isEmpty());
    }

    @Test
    public void themes() throws Exception {
        open("10003");
        // Theme results go into the same events list after the open event, so they start at index
        // 1.
        map.setOnFMMapThemeListener(new OnFMMapThemeListener() {
            public void onSuccess(String path) {
                events.add("theme " + path);
            }

            public void onFailure(String path, int code) {
                events.add("theme fail " + code + " " + path);
            }
        });
        // An id resolves to the default theme directory plus "<id>/<id>.theme", e.g. 2001 to dir +
        // "2001/2001.theme", and a successful load becomes currentThemePath.
        String dir = FMDataManager.getDefaultThemeDirectory();
        map.loadThemeById("2001");
        await(() -> events.size() == 2);
        assertEquals("theme " + dir + "2001/2001.theme", events.get(1));
        assertEquals(dir + "2001/2001.theme", map.currentThemePath());
        // Theme 2002 fails with 51 after an await, while a missing local path fails with 53 during
        // the call, checked without waiting.
        map.loadThemeById("2002");
        await(() -> events.size() == 3);
        assertEquals("theme fail 51 " + dir + "2002/2002.theme", events.get(2));
        map.loadThemeByPath("/none.theme");
        assertEquals("theme fail 53 /none.theme", events.get(3));
        // A built-in name resolves like an id: "night" becomes dir + "night/night.theme".
        map.loadDefaultTheme("night");
        await(() -> events.size() == 5);
        assertEquals(dir + "night/night.theme", map.currentThemePath());
        map.loadDefaultTheme("night"); // the result is posted, then the listener is cleared
        // Idling after the listener is cleared runs the posted result with no listener set; the
        // test only needs this not to throw.
        map.setOnFMMapThemeListener(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compassWatermarkAndBackground() throws Exception {
        open("10003");
        // The ViewState object is updated in place, so later assertions see each call's effect
        // without fetching it again.
        final JniView.ViewState v = JniView.state(map.getViewHandle());
        assertArrayEquals(new int[] { 48, 16 }, v.water);
        // Diffing visibility maps shows that showCompass(true) adds exactly one handle, set to 1,
        // and that showCompass(false) sets the same handle to 0 instead of removing it.
        Map<Long, Integer> before = new HashMap<Long, Integer>(v.visible);
        map.showCompass(true);
        Map<Long, Integer> shown = new HashMap<Long, Integer>(v.visible);
        shown.keySet().removeAll(before.keySet());
        assertEquals(Arrays.asList(1), new ArrayList<Integer>(shown.values()));
        map.showCompass(false);
        assertEquals(0, (int) v.visible.get(shown.keySet().iterator().next()));
        map.showWaterMarkerFromAssets(true, "pic/plate.png");
        assertArrayEquals(new int[] { 64, 64 }, v.water);
        map.setBackgroundColor(0xFF102030);
        // The background colour is only seen after the looper runs, hence the await.
        await(() -> v.bg == 0xFF102030);
    }

    /**
     * Sends real touch events: a down, an optional wait past the long-press timeout, an up sharing
     * the down time, then a wait past the double-tap timeout so pending tap handling runs before
     * the next tap.
     */
    private void tap(float x, float y, boolean longPress) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    @Test
    public void clickLongPressUpdateAndNodeDispatch() throws Exception {
        open("10003");
        // Both node callbacks return true, and the event indices below show that a tap handled by
        // a node adds no map click.
        FMModelLayer models = map.getFMLayerProxy().getFMModelLayer(1);
        models.setOnFMNodeListener(new OnFMNodeListener() {
            public boolean onClick(FMNode node) {
                return events.add(node);
            }

            public boolean onLongPress(FMNode node) {
                return events.add("long " + node.getFMNodeType());
            }
        });
        map.setOnFMMapClickListener(new OnFMMapClickListener() {
            public void onMapClick(float x, float y) {
                events.add("click " + x);
            }
        });
        map.setOnFMMapLongPressListener(new OnFMMapLongPressListener() {
            public void onMapLongPress(float x, float y) {
                events.add("long map");
            }
        });
        FMScreenCoord m = screen(MODEL);
        tap(m.x, m.y, false);
        assertEquals(MODEL.y, ((FMModel) events.get(1)).getCenterMapCoord().y, 1e-6);
        tap(m.x, m.y, true);
        assertEquals("long 16", events.get(2));
        // A tap at (5, 5) hits no node, so the map click listener gets it with x 5.0.
        tap(5, 5, false);
        assertEquals("click 5.0", events.get(3));
        tap(5, 5, true);
        assertEquals("long map", events.get(4));
        // Once the model layer is hidden, the same point counts as a plain map click.
        models.setVisible(false);
        tap(m.x, m.y, false);
        assertEquals("click " + m.x, events.get(5));
        // updateMap leads to a frame callback, which the await waits for.
        map.setOnFMMapUpdateEvent(frameTime -> events.add("frame"));
        map.updateMap();
        await(() -> events.contains("frame"));
    }

    @Test
    public void sceneAnimator() throws Exception {
        open("10003");
        double unit = unit();
        float tilt = map.currentTiltAngle();
        List<Object> ended = new CopyOnWriteArrayList<Object>();
        FMSceneAnimator animator = new FMSceneAnimator(map);
        // Setters return the animator so they chain. animateTilt adds to the current tilt, as the
        // check tilt + 20 shows, and animateRotate is in degrees.
        animator.animateZoom(2).animateRotate(90).animateTilt(20).setDurationTime(1000).setOnFMAnimatorListener(endTo(ended));
        animator.start();
        assertTrue(animator.isAnimating());
        await(() -> !ended.isEmpty());
        assertEquals(2 * unit, unit(), 1e-4 * unit); // the last frame reaches the end
        FMScreenCoord a = screen(CENTER), b = screen(new FMMapCoord(CENTER.x + 1, CENTER.y, 0));
        // The heading comes from two projected points one unit apart: atan2 of upward against
        // rightward screen movement is 90 degrees when east points up.
        assertEquals(90, Math.toDegrees(Math.atan2(a.y - b.y, b.x - a.x)), 0.05);
        assertEquals(tilt + 20, map.currentTiltAngle(), 1e-3);

        FMMapCoord p = map.toFMMapCoord(1, new FMScreenCoord(100, 100));
        // A second run of the same animator drags 50 px right: p, taken at (100, 100), ends at
        // (150, 100), with half a pixel allowed in y.
        animator.animateMove(new FMScreenCoord(100, 100), new FMScreenCoord(150, 100)).setDurationTime(40).start();
        await(() -> ended.size() == 2);
        assertEquals(150, screen(p).x, 0.01);
        assertEquals(100, screen(p).y, 0.5);

        // Cancelling a 5 s run stops it at once and still reports an end, which brings the count
        // to 3.
        animator.animateZoom(3).setDurationTime(5000).start();
        animator.cancel();
        assertFalse(animator.isAnimating());
        assertEquals(3, ended.size());
    }

    @Test
    public void pathAnimatorMovesImageMarkerAlongLine() throws Exception {
        open("10003");
        // The path runs 100 units east and then 100 units north, with both layers on group 1.
        FMLineLayer lines = new FMLineLayer(map, 1);
        FMImageLayer images = new FMImageLayer(map, 1);
        map.addLayer(lines);
        map.addLayer(images);
        ArrayList<FMMapCoord> points = new ArrayList<FMMapCoord>(Arrays.asList(new FMMapCoord(12974950, 4877400, 0),
                new FMMapCoord(12975050, 4877400, 0), new FMMapCoord(12975050, 4877500, 0)));
        FMLineMarker line = new FMLineMarker(points);
        lines.addMarker(line);
        FMImageMarker marker = new FMImageMarker(points.get(0));
        images.addMarker(marker);
        List<Object> ended = new CopyOnWriteArrayList<Object>();
        FMPathAnimator animator = new FMPathAnimator(map).setPath(line).setTarget(marker).setTimePerMeter(5000);
        animator.setOnFMAnimatorListener(endTo(ended));
        animator.start();
        // On the east leg y stays at 4877400, so y above 4877420 means the marker is on the north
        // leg, where its angle reads 90.
        await(() -> marker.getPosition().y > 4877420);
        assertEquals(90, marker.getAngle(), 1e-3);
        // A one-element array holds the highest y seen because a lambda can only capture
        // effectively final locals; y must never drop before the run ends.
        double[] highest = { 0 };
        await(() -> {
            assertTrue("never back along the last segment", marker.getPosition().y >= highest[0]);
            highest[0] = marker.getPosition().y;
            return !ended.isEmpty();
        });
        // The last frame puts the marker exactly on the final point.
        assertEquals(12975050, marker.getPosition().x, 1e-6);
        assertEquals(4877500, marker.getPosition().y, 1e-6);
        animator.start();
        animator.clear(); // stops the running animation
        assertFalse(animator.isAnimating());
        // A count of 2 shows that clear() also reports an end for the run it stops.
        assertEquals(2, ended.size());
    }

    @Test
    public void groupAnimatorMovesAndFadesAGroup() throws Exception {
        open("10003");
        List<Object> ended = new CopyOnWriteArrayList<Object>();
        FMGroupAnimator animator = new FMGroupAnimator(map);
        animator.setOnFMAnimatorListener(endTo(ended));
        // The first await catches group 2 between z 0 and 80, so the move is gradual over the 600
        // ms rather than a jump.
        animator.setTarget(map.getFMGroupProxy().getFMGroup(2)).animateMove(new FMMapCoord(0, 0, 0), new FMMapCoord(0, 0, 80))
                .animateAlpha(0f, 1f).setDurationTime(600).start();
        await(() -> group(2)[2] > 0 && group(2)[2] < 80);
        await(() -> !ended.isEmpty());
        // At the end, group 2 holds exactly the target z and alpha.
        assertArrayEquals(new float[] { 0, 0, 80, 1 }, group(2), 1e-6f);
        animator.start();
        animator.clear(); // stops the running animation
        assertFalse(animator.isAnimating());
    }
}
