/*
 * Tests the engine's Java side under Robolectric, with shadow classes replacing chosen native
 * methods of one SDK class each. A shadow records arguments or registrations in static fields,
 * captures the EventAlloc callback, or returns a fixed address. Tests then call the captured
 * EventAlloc themselves, as the engine would, and check what reaches listeners, on which thread,
 * and which Ptr owns each address. Static fields live across tests, so a test clears args or
 * resets registrations before reading them.
 */
package com.obrilio.nagrand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.data.CategoryModel;
import com.obrilio.nagrand.data.DataList;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.LocationPagingList;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.data.MapModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.util.CoordinateOffset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine is the plain stand-in (natives answer defaults, licence refused). Where a test needs
 * the engine to answer, a shadow below plays it by recording the callback or returning an address.
 */
@RunWith(RobolectricTestRunner.class)
public class NagrandSdkTest {
    /**
     * Only the most recent shadowed request's callback is kept, so answer() and direct alloc.call
     * replies go to whatever was requested last.
     */
    static EventAlloc alloc;
    static int registrations;
    static List<Object> args = new ArrayList<Object>();
    /**
     * The data listener appends state, built object and calling thread in that order, so
     * got.get(1) is the result.
     */
    final List<Object> got = new ArrayList<Object>();

    /**
     * The recorded order shows the root folder is set before the licence is passed.
     */
    @Implements(Engine.class)
    public static class EngineAnswers {
        @Implementation
        protected static void startWithLicense(long ptr, String license) { args.add(license); }

        @Implementation
        protected static void nSetRootFolder(String folder) { args.add(folder); }
    }

    /**
     * These shadows only capture the callback, so a request gets no answer until the test calls
     * alloc.
     */
    @Implements(DataSource.class)
    public static class DataAnswers {
        @Implementation protected static void nRequestPlanarGraph(long p, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestRegions(long p, String c, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestMap(long p, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestMalls(long p, EventAlloc a) { alloc = a; }
        @Implementation protected static void nCoordBeContained(long p, double la, double lo, int s, int n, long[] ps, long[] c, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestCategory(long p, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestCategories(long p, long m, long l, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestPOI(long p, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nRequestPOIChildren(long p, long id, EventAlloc a) { alloc = a; }
        @Implementation protected static void nSearch(long p, String k, int s, int n, long[] ps, long[] c, EventAlloc a) { alloc = a; }
    }

    @Implements(NavigateManager.class)
    public static class RouteAnswers {
        /**
         * Counts native registrations; the route test expects one across its two listener calls.
         */
        @Implementation protected static void nSetOnNavigateComplete(long p, EventAlloc a) { alloc = a; registrations++; }
        /**
         * Records the last argument and returns 0.
         */
        @Implementation protected static long nNavigation(long p, double sx, double sy, long s, double ex, double ey, long e, long current) {
            args.add(current);
            return 0;
        }
    }

    @Implements(SinglePositioningManager.class)
    public static class WifiAnswers {
        @Implementation protected static void locationChanged(long p, EventAlloc a) { alloc = a; registrations++; }
    }

    @Implements(FeatureLayer.class)
    public static class LayerAnswers {
        /**
         * Fixed addresses make ownership traceable: a named layer gets 42, a layer from a
         * collection 43, and upcast adds 100, so the base Ptr reads 143.
         */
        @Implementation protected static long nNewByName(String name) { return 42; }
        @Implementation protected static long nNew(long fc) { return 43; }
        @Implementation protected static long upcast(long address) { return address + 100; }
        @Implementation protected static void nSetCoordinateOffset(long layer, long offset) { args.add(offset); }
    }

    @Implements(Point.class)
    public static class PointAnswers {
        /**
         * Records x then y and returns address 31.
         */
        @Implementation protected static long new_Point(double x, double y) { args.add(x); args.add(y); return 31; }
    }

    @Implements(Feature.class)
    public static class FeatureAnswers {
        /**
         * A new Feature gets 50 and its upcast 150. nGetCentroid returns the address it was called
         * with as x, so the test can see which one was used.
         */
        @Implementation protected static long new_FeaturebyGeometry(long g, long e) { return 50; }
        @Implementation protected static long upcast(long p) { return p + 100; }
        @Implementation protected static Coordinate nGetCentroid(long ptr) { return new Coordinate(ptr, 1); }
    }

    private final DataSource.OnRequestDataEventListener listener = new DataSource.OnRequestDataEventListener() {
        @Override
        public void onRequestDataEvent(DataSource.ResourceState state, CPPObject object) {
            got.add(state);
            got.add(object);
            got.add(Thread.currentThread());
        }
    };

    /**
     * Plays one engine reply: clears got, calls the captured callback with state and address,
     * idles the main looper so the posted delivery runs, and returns the built object. State 0
     * means ok; got.get(1) throws if nothing was delivered.
     */
    private Object answer(int state, long address) {
        got.clear();
        alloc.call(new Object[]{state, address});
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(1);
    }

    @Test
    @Config(shadows = EngineAnswers.class)
    public void engineStartsWithLicenceButTheStandInAnswersNoData() {
        // getInstance returns one shared engine.
        Engine engine = Engine.getInstance();
        assertSame(engine, Engine.getInstance());
        args.clear();
        engine.startWithLicense("placeholder", RuntimeEnvironment.getApplication());
        // The root folder is built under external storage and ends with a separator.
        assertEquals(Environment.getExternalStorageDirectory() + File.separator + "Nagrand" + File.separator, args.get(0));
        assertEquals("placeholder", args.get(1));
        // Without the data shadow no answer comes back, so idling yields no listener event.
        new DataSource("http://127.0.0.1/").requestMaps(listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
        engine.shutdown();
    }

    @Test
    @Config(shadows = DataAnswers.class)
    public void dataQueriesBuildTheirResults() {
        DataSource source = new DataSource("http://127.0.0.1/");
        source.requestPOIChildren(1, listener);
        // Address 11 builds a LocationList that owns it. getPOI returns a child that does not own
        // its address and is the same object on a repeated call.
        LocationList children = (LocationList) answer(0, 11);
        assertTrue(children.getPtr().isOwner());
        LocationModel first = children.getPOI(0);
        assertSame(first, children.getPOI(0));
        assertFalse(first.getPtr().isOwner());
        source.requestPlanarGraph(2, listener);
        // Each request kind builds its own result type from the address; lists of maps and of
        // categories hold MapModel and CategoryModel elements.
        assertEquals(12, PlanarGraph.getPtrAddress((PlanarGraph) answer(0, 12)));
        source.requestMap(4, listener);
        assertTrue(answer(0, 14) instanceof MapModel);
        source.requestMaps(listener);
        assertTrue(((DataList<?>) answer(0, 15)).getPOI(0) instanceof MapModel);
        source.requestCategory(5, listener);
        assertTrue(answer(0, 16) instanceof CategoryModel);
        source.requestCategories(1, 2, listener);
        assertTrue(((DataList<?>) answer(0, 17)).getPOI(0) instanceof CategoryModel);
        source.requestRegions("CN", 0, listener);
        assertTrue(answer(0, 18) instanceof DataList);
        source.requestCoordBeContained(1, 2, 0, 10, null, null, listener);
        assertTrue(answer(0, 19) instanceof LocationPagingList);
        source.search("hall", 0, 10, null, null, listener);
        assertTrue(((LocationPagingList) answer(0, 20)).getPOI(0) instanceof LocationModel);
        // A search with a null keyword reaches no native request, so alloc stays the earlier
        // callback.
        EventAlloc last = alloc;
        source.search(null, 0, 10, null, null, listener);
        assertSame(last, alloc);
    }

    @Test
    @Config(shadows = DataAnswers.class)
    public void eventBridgeBuildsAResultOnlyOnOkAndHandsItToTheMainThread() throws Exception {
        DataSource source = new DataSource("http://127.0.0.1/");
        source.requestPOI(3, listener);
        // params() gives the callback's argument types in JNI form, Integer then Long, matching
        // the state and address passed.
        assertArrayEquals(new String[]{"java/lang/Integer", "java/lang/Long"}, alloc.params());
        // A reply from another thread delivers nothing until the main looper idles, and the
        // listener then runs on the main thread.
        Thread engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                alloc.call(new Object[]{0, 9L});
            }
        });
        engineThread.start();
        engineThread.join();
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.ResourceState.ok, got.get(0));
        assertEquals(9, LocationModel.getPtrAddress((LocationModel) got.get(1)));
        assertSame(Looper.getMainLooper().getThread(), got.get(2));
        source.requestPOI(3, listener);
        // State 7 maps to TIME_OUT and delivers no object.
        assertNull(answer(7, 9));
        assertEquals(DataSource.ResourceState.TIME_OUT, got.get(0));
    }

    @Test
    @Config(shadows = RouteAnswers.class)
    public void routeResultsReachTheListener() {
        NavigateManager manager = new NavigateManager();
        final List<Object> routes = new ArrayList<Object>();
        NavigateManager.OnNavigateComplete complete = new NavigateManager.OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection fc) {
                routes.add(state);
                routes.add(fc);
            }
        };
        registrations = 0;
        // Setting DEFAULT and then the real listener makes one native registration between them.
        manager.setOnNavigateComplete(NavigateManager.OnNavigateComplete.DEFAULT);
        manager.setOnNavigateComplete(complete);
        assertEquals(1, registrations);
        args.clear();
        manager.navigation(1, 2, 10, 3, 4, 11);
        // With no current location given, navigation passes 0 as the last native argument.
        assertEquals(0L, args.get(0));
        // Route replies reach the listener during alloc.call itself, with no looper idling.
        alloc.call(new Object[]{0, 5L});
        assertEquals(NavigateManager.NavigateState.ok, routes.get(0));
        assertEquals(5, FeatureCollection.getPtrAddress((FeatureCollection) routes.get(1)));
        assertFalse(((FeatureCollection) routes.get(1)).getPtr().isOwner());
        // State 4 maps to NAVIGATE_NOT_FOUND, and address 0 gives a null collection.
        alloc.call(new Object[]{4, 0L});
        assertEquals(NavigateManager.NavigateState.NAVIGATE_NOT_FOUND, routes.get(2));
        assertNull(routes.get(3));
        // After the listener is set to null, replies are dropped and the list stays at four
        // entries.
        manager.setOnNavigateComplete(null);
        alloc.call(new Object[]{0, 5L});
        assertEquals(4, routes.size());
    }

    @Test
    @Config(shadows = WifiAnswers.class)
    public void wifiFixesReachTheListener() {
        SinglePositioningManager manager = new SinglePositioningManager("ww3");
        final List<Object> fixes = new ArrayList<Object>();
        registrations = 0;
        // The null and real listener make one native registration between them.
        manager.setOnLocationChangeListener(null);
        manager.setOnLocationChangeListener(new SinglePositioningManager.OnLocationChangeListener<Location>() {
            @Override
            public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {
                fixes.add(status);
                fixes.add(Location.getPtrAddress(oldLocation));
                fixes.add(Location.getPtrAddress(newLocation));
            }
        });
        assertEquals(1, registrations);
        manager.start();
        // A location reply carries state, old address and new address; state 1 maps to MOVE and an
        // unknown 99 to ERROR, both delivered during the call.
        alloc.call(new Object[]{1, 2L, 3L});
        assertEquals(LocationStatus.MOVE, fixes.get(0));
        assertEquals(2L, fixes.get(1));
        assertEquals(3L, fixes.get(2));
        alloc.call(new Object[]{99, 2L, 3L});
        assertEquals(LocationStatus.ERROR, fixes.get(3));
        manager.stop();
        manager.close();
    }

    @Test
    @Config(shadows = LayerAnswers.class)
    public void featureLayersTakeOverFeaturesAndOffsets() {
        // A layer built from a collection takes over its ownership.
        FeatureCollection features = new FeatureCollection(9, true);
        FeatureLayer layer = new FeatureLayer(features);
        assertFalse(features.getPtr().isOwner());
        assertEquals(43, FeatureLayer.getPtrAddress(layer));
        assertEquals(143, layer.getPtr().getPtrAddress());
        args.clear();
        // A null offset never reaches the native setter: after the clear, the only recorded value
        // is 12.
        layer.setCoordinateOffset(null);
        layer.setCoordinateOffset(new CoordinateOffset(12, true));
        assertEquals(12L, args.get(0));
        Feature feature = new Feature(21, true);
        // addFeature likewise takes ownership from the feature.
        layer.addFeature(feature);
        assertFalse(feature.getPtr().isOwner());
        // Releasing the base Ptr leaves the layer's own address at 0; the named layer built in
        // between gets 42.
        layer.getPtr().release();
        assertEquals(42, FeatureLayer.getPtrAddress(new FeatureLayer("shops")));
        assertEquals(0, FeatureLayer.getPtrAddress(layer));
    }

    @Test
    @Config(shadows = {PointAnswers.class, FeatureAnswers.class})
    public void pointsAndFeaturesOwnTheirGeometry() {
        args.clear();
        // createPoint passes x and y to the native constructor and owns the returned address 31.
        Point point = GeometryFactory.createPoint(new Coordinate(3, 4));
        assertEquals(3.0, args.get(0));
        assertEquals(4.0, args.get(1));
        assertEquals(31, Point.getPtrAddress(point));
        assertTrue(point.getPtr().isOwner());
        MapElement element = new MapElement();
        // The Feature takes ownership of both point and element; its base Ptr is the upcast 150,
        // while the centroid is asked for with 50.
        Feature feature = new Feature(point, element);
        assertFalse(point.getPtr().isOwner());
        assertFalse(element.getPtr().isOwner());
        assertTrue(feature.getPtr().isOwner());
        assertEquals(150, feature.getPtr().getPtrAddress());
        assertEquals(50, feature.getCentroid().getX(), 0);
    }

    /**
     * Uses PtrProvider directly, with an anonymous CPPObject that counts destructor calls.
     */
    @Test
    public void ptrReleasesOnceAndItsChildrenFollowTheOwner() {
        final int[] destructed = {0};
        CPPObject object = new CPPObject() {
            @Override
            public Ptr getPtr() {
                return Ptr.NULLPTR;
            }

            @Override
            public int destructor() {
                return ++destructed[0];
            }
        };
        PtrProvider provider = PtrProvider.getInstance();
        Ptr parent = provider.createPtr(5, true, object);
        // createPtr with a parent returns the child's index in it, 0 and then 1; an index past the
        // children gives NULLPTR.
        assertEquals(0, provider.createPtr(6, true, object, parent));
        assertEquals(1, provider.createPtr(7, true, object, parent));
        assertEquals(7, parent.getChild(1).getPtrAddress());
        assertSame(Ptr.NULLPTR, parent.getChild(2));
        // Asking again for address 5 without ownership gives a Ptr equal to the existing parent.
        assertEquals(provider.createPtr(5, false, null), parent);
        // transferOwner clears ownership on the parent and its children.
        parent.transferOwner();
        assertFalse(parent.isOwner());
        assertFalse(parent.getChild(0).isOwner());
        // The first release returns 1 and the second 0; the destructor runs once, and the Ptr then
        // reads released with address 0.
        assertEquals(1, parent.release());
        assertEquals(0, parent.release());
        assertEquals(1, destructed[0]);
        assertTrue(parent.isRelase());
        assertEquals(0, parent.getPtrAddress());
        Ptr owner = provider.createPtr(8, true, object);
        Ptr taker = provider.createPtr(0, false, object);
        // reset moves address 8 and its ownership from owner to taker.
        taker.reset(owner);
        assertEquals(8, taker.getPtrAddress());
        assertTrue(taker.isOwner());
        assertFalse(owner.isOwner());
        taker.reset(Ptr.NULLPTR);
        assertEquals(0, taker.getPtrAddress());
        assertEquals(1, destructed[0]);
    }
}
