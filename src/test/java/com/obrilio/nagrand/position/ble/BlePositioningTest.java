/*
 * Tests BLE positioning both end to end and piece by piece. Two tests run a positioning manager
 * over simulated iBeacon adverts and read results back through the listener; two call MyBeacon and
 * Algorithm directly. Native Point and Location calls are redirected to the NATIVE map, where each
 * new object gets the next integer handle and a Location handle maps to its point handle. The
 * listener logs each MOVE as its coordinate and any other status as itself.
 */
package com.obrilio.nagrand.position.ble;

import static com.zalvania.sdk.TestAir.hear;
import static com.zalvania.sdk.TestAir.iBeacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.PositioningManager.OnLocationChangeListener;
import com.obrilio.nagrand.position.ble.utils.Algorithm;
import com.obrilio.nagrand.position.ble.utils.BleLocation;
import com.zalvania.sdk.TestAir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import carshow.backend.BackendServer;
import carshow.backend.NagrandHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine is the plain stand-in; the shadows below play its points and locations so that a fix
 * can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BlePositioningTest.Points.class, BlePositioningTest.Locations.class})
public class BlePositioningTest {
    static final String UUID = "d1a2c3e4-5f60-4718-8a9b-0c1d2e3f4a5b";
    // Shared by both shadow classes and only ever added to, so size()+1 is always an unused key;
    // handles start at 1 and keep counting across tests.
    static final Map<Long, Object> NATIVE = new HashMap<>();

    @Implements(Point.class)
    public static class Points {
        @Implementation protected static long new_Point(double x, double y) { NATIVE.put(NATIVE.size() + 1L, new Coordinate(x, y)); return NATIVE.size(); }
        @Implementation protected static long upcast(long p) { return p; }
        @Implementation protected static Coordinate nGetCoordinate(long p) { return (Coordinate) NATIVE.get(p); }
    }

    @Implements(Location.class)
    public static class Locations {
        @Implementation protected static long nNew() { NATIVE.put(NATIVE.size() + 1L, 0L); return NATIVE.size(); }
        @Implementation protected static void nReset(long l, long p, long e) { NATIVE.put(l, p); }
        @Implementation protected static long nGetPoint(long l) { return (Long) NATIVE.get(l); }
    }

    final List<Object> got = new ArrayList<>();
    final OnLocationChangeListener<BleLocation> listener = (status, old, now) ->
            got.add(status == LocationStatus.MOVE ? now.getPoint().getCoordinate() : status);

    /** Four periods: minor 1 (10,10) near, minors 2..4 farther, minor 5 (floor 2) and a stranger. */
    static void walk() {
        for (int i = 0; i < 4; i++) {
            hear("00:00:00:00:00:01", iBeacon(UUID, 20001, 1, -59), -59);
            for (int minor = 2; minor <= 5; minor++)
                hear("00:00:00:00:00:0" + minor, iBeacon(UUID, 20001, minor, -59), minor == 5 ? -75 : -70);
            hear("00:00:00:00:00:09", iBeacon(UUID, 20002, 1, -59), -50);
            TestAir.idle(1000);
        }
    }

    // A reply that is no beacon list, then the list downloaded, ranged, weighted position and
    // floor reported and posted, stop, ranging again, stop, close.
    @Test
    public void positioningFromDownloadedBeaconList() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            String url = "http://127.0.0.1:" + backend.port();
            System.setProperty("nagrand.server.url", url + "/bluetooth/");
            TestAir.bluetoothOn();
            BeaconPositioningManager m = new BeaconPositioningManager(RuntimeEnvironment.getApplication(), 1001, "key");
            m.setOnLocationChangeListener(listener);
            // If the code appends to this base URL, the trailing ? turns the appended text into a
            // query, so the same beacon file is requested.
            System.setProperty("nagrand.server.url", url + "/files/nagrand/beacons.json?");
            m.start();
            // Joins the download thread by its name so the list is in place before the second
            // start; the thread set is a snapshot, so only a thread already alive is waited for.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("beacon_list")) t.join();
            TestAir.idle(0);
            System.setProperty("nagrand.server.url", url + "/bluetooth/");
            m.start();
            TestAir.waitFor(() -> got.contains(LocationStatus.START));
            walk();
            assertEquals(2, got.size());
            Coordinate c = (Coordinate) got.get(1);
            // X equal to Y and strictly between 10 and 20 means the weighted result moves off
            // minor 1's (10,10) toward the weaker beacons but stays nearer to it.
            assertEquals(c.getX(), c.getY(), 1e-9);
            assertTrue(c.getX() > 10 && c.getX() < 20);
            TestAir.waitFor(() -> NagrandHandler.posts().size() > 0);
            JSONObject post = new JSONObject(NagrandHandler.posts().get(0));
            assertEquals("key", post.getString("appKey"));
            assertEquals(c.getX(), post.getDouble("x"), 1e-9);
            walk();
            assertEquals(2, got.size());
            m.stop();
            m.start();
            assertEquals(1, TestAir.scans().size());
            m.stop();
            m.close();
            // Both stops and the close each report a status, while the restart adds no START,
            // since nothing lies between the two STOPs.
            assertEquals(Arrays.asList(LocationStatus.STOP, LocationStatus.STOP, LocationStatus.CLOSE), got.subList(2, 5));
            assertTrue(TestAir.scans().isEmpty());
        } finally {
            backend.stop();
            System.clearProperty("nagrand.server.url");
        }
    }

    @Test
    public void localListIsRangedWithoutDownload() {
        TestAir.bluetoothOn();
        LocalBeaconPositioningManager m = new LocalBeaconPositioningManager(RuntimeEnvironment.getApplication());
        m.setOnLocationChangeListener(listener);
        ArrayList<MyBeacon> list = new ArrayList<>();
        for (int minor = 1; minor <= 4; minor++)
            list.add(new MyBeacon(UUID, 20001, minor, 3, new Point3D(minor % 2 == 1 ? 10 : 30, minor <= 2 ? 10 : 30, 0)));
        m.localStart(list, new Region("", UUID.replace("-", "").toUpperCase(), 20001, null));
        walk();
        // The single entry is cast to Coordinate, so localStart reports a position but no START
        // status.
        assertEquals(1, got.size());
        // Odd minors sit at x 10 and even ones at x 30; a weighted mean favouring the strongest
        // minor 1 therefore stays below 20.
        assertTrue(((Coordinate) got.get(0)).getX() < 20);
        m.stop();
        m.close();
        assertTrue(TestAir.scans().isEmpty());
    }

    // Builds a major-1 beacon at (x,0,0) with a four-slot RSSI queue; a reading of 0 is added as
    // the string "null" to mark a missed reading.
    static MyBeacon heard(int minor, long floor, double x, int... rssi) {
        MyBeacon b = new MyBeacon(UUID, 1, minor, floor, new Point3D(x, 0, 0));
        b.setQueueNO(4);
        for (int r : rssi) b.add_RSSI(r == 0 ? "null" : Integer.toString(r));
        return b;
    }

    @Test
    public void rssiWindowAverageAndDistance() {
        // Five readings into four slots: the oldest -80 falls out, and the count and average skip
        // the null, giving 3 readings averaging -59.
        MyBeacon b = heard(1, 1, 0, -80, -59, 0, -59, -59);
        assertEquals(Arrays.asList("-59", "null", "-59", "-59"), b.getRSSI_chain());
        assertEquals(3, b.getEffectiveNo());
        assertEquals(-59, b.getAveRSSI(), 1e-9);
        assertEquals(1.02, b.getDistance(), 1e-9);
        assertEquals(4.12, heard(2, 1, 0, -70).getDistance(), 0.01);
        assertEquals(0, heard(3, 1, 0).getDistance(), 0);
        assertEquals(0, heard(4, 1, 0, 0, 0).getDistance(), 0);
    }

    @Test
    public void weightedPositionAndFloorVote() {
        Algorithm a = new Algorithm(RuntimeEnvironment.getApplication());
        a.setLimit(50, -50);
        a.setAllBeacons(new ArrayList<>(Arrays.asList(heard(1, 2, 0, -59, -59, -59, -59),
                heard(2, 2, 10, -70, -70, -70, -70), heard(3, 5, 40, -70, -70, -70, -70),
                heard(4, 5, 90, -59, -59, -59, 0))));
        a.preprocessBeacons();
        // Weights are 1/d²: w1 ≈ 0.961 at -59, and w2 ≈ 0.059 from the exact -70 distance. Minor 1
        // at x 0 adds nothing to the numerator and minor 4 with its null is left out, so x ≈
        // 50·0.059/1.079 ≈ 2.7.
        double w1 = 1 / (1.02 * 1.02), w2 = 1 / Math.pow(heard(2, 1, 0, -70).getDistance(), 2);
        assertEquals((10 * w2 + 40 * w2) / (w1 + 2 * w2), a.getPositionX(), 1e-9);
        // Minors 1 and 2 on floor 2 outvote minor 3, the only counted beacon on floor 5.
        assertEquals(2, a.getPositionFloor());

        List<Beacon> round = Arrays.asList(new Beacon(1, 1, -59, -59), new Beacon(1, 2, -59, -120), new Beacon(9, 3, -59, -59));
        a.accumulateData(round);
        a.preprocessBeacons();
        assertEquals(2, a.getPositionFloor());
        // An x of 0 can only come from minor 1, the one beacon at x 0, so after this round the
        // others no longer weigh in while the floor stays 2.
        assertEquals(0, a.getPositionX(), 1e-9);
    }
}
