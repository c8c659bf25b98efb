/*
 * Checks that a downloaded map still opens offline. A local backend serves the map files and one
 * open downloads map 10005. The network is then cut in Robolectric, and opening 10005 again must
 * succeed from the stored copy while 10003, never fetched, fails. Listener results go into a
 * copy-on-write list that the assertions read while other threads may append.
 */
package com.norbetor.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.event.OnFMMapInitListener;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import carshow.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private static BackendServer backend;
    private final List<String> got = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 asks for any free port; the test reads the real one back through port() to build
        // the server URL.
        backend = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Lets wall-clock time pass while draining the main looper: each round advances the looper 10
     * ms, then sleeps 10 ms, so a call with 20 runs about two rounds.
     */
    private void idle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void offlineTheDownloadedCopyIsOpened() throws Exception {
        System.setProperty("norbetor.server.url", "http://127.0.0.1:" + backend.port() + "/files/norbetor/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FMMapView view = new FMMapView(activity);
        activity.setContentView(view);
        FMMap map = view.getFMMap();
        map.setOnFMMapInitListener(new OnFMMapInitListener() {
            public void onMapInitSuccess(String path) {
                got.add("ok " + new File(path).getName());
            }

            public void onMapInitFailure(String path, int code) {
                got.add("fail " + code);
            }
        });
        map.openMapById("10005");
        // Waits up to 500 rounds of about 20 ms for the first listener call, so the download
        // finishes before the network is cut.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            idle(20);
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline; the next line checks the data
        // manager agrees.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(FMMapDataManager.getDataManager().isNetworkAvailable());
        map.openMapById("10005");
        map.openMapById("10003");
        idle(300);
        // The expected list puts the failure of 10003, code 14, before the second 10005 success
        // even though 10005 was opened first, so the success is delivered later than the failure.
        assertEquals("[ok 10005.fmap, fail 14, ok 10005.fmap]", got.toString());
        assertTrue(new File(FMMapDataManager.getDataManager().getFMMapFilePath("10005")).isFile());
    }
}
