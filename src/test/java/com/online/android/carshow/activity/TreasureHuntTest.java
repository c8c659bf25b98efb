/*
 * Checks, under Robolectric, the treasure hunt from the start button to the game's end.
 * GameActivity is expected to fetch the game from a local BackendServer and check Bluetooth LE,
 * FindStationService ranges beacons that TestAir feeds it, and each GameAlertActivity confirmation
 * raises the static beacon_count until the game is won or stopped. setUp gives every test a fresh
 * backend, a fixed device id, a gameconfig row and zeroed counters. HTTP work is awaited with
 * waitFor, and idle(1000) lets one ranging period pass.
 */
package com.online.android.carshow.activity;

import static com.zalvania.sdk.TestAir.hear;
import static com.zalvania.sdk.TestAir.iBeacon;
import static com.zalvania.sdk.TestAir.idle;
import static com.zalvania.sdk.TestAir.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.SharedPreferenceUtils;
import com.zalvania.sdk.TestAir;

import carshow.backend.BackendServer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TreasureHuntTest {
    /**
     * serviceAlertsFollowTheGameRules lists B1 in upper case and still expects alerts for the
     * lower-case advertisement, so UUID matching is expected to ignore case.
     */
    static final String B1 = "b5a0c3e1-0001-4a6b-9c2d-3e4f5a6b7c81", B2 = "b5a0c3e1-0002-4a6b-9c2d-3e4f5a6b7c82";
    static final String DEVICE_ID = "352099001761481";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the telephony service, so setDeviceId decides the id the app sends as
     * EQUIPMENT_NO.
     */
    final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("carshow.service.url", backend.url());
        telephony.setDeviceId(DEVICE_ID);
        new DBManager(app).getinstance().execSQL("INSERT INTO gameconfig VALUES ('', '', '', '2')");
        // Static counters can carry over from an earlier test in the same run, so each test starts
        // them at zero.
        FindStationService.beacon_count = 0;
        GameActivity.STOP_GAME = 0;
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("carshow.backend.data");
    }

    /**
     * Clicks start, then the rules button in the dialog that click is expected to open.
     * getLatestDialog returns the most recently shown dialog, so each call has to open a new one.
     * The start button is returned so callers can check its label.
     */
    Button startAndAcceptRules(GameActivity game) {
        Button start = (Button) game.findViewById(R.id.startBtn);
        start.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_game_rule).performClick();
        return start;
    }

    /**
     * Started intents form a queue, so alerts have to be taken in the order they were started. The
     * alert is built through setup so its buttons can be clicked.
     */
    GameAlertActivity alertFor(String uuid) {
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(uuid, alert.getStringExtra("uuid"));
        return Robolectric.buildActivity(GameAlertActivity.class, alert).setup().get();
    }

    // Rules, game fetched, BLE checked, beacons fetched, service ranges, alerts, count,
    // winning dialog sends the result, game stops.
    @Test
    public void treasureHuntFromStartToWin() throws Exception {
        // Lets the app read the device id set in setUp.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        Button start = startAndAcceptRules(controller.get());
        // The first start runs with Bluetooth still off. The game is fetched before the BLE check,
        // so a GetAPPGAME request exists even though the no-BLE toast ends this attempt.
        waitFor(() -> "该设备没有BLE,不支持本功能.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.received("GetAPPGAME").get(0).contains("'EQUIPMENT_NO':'" + DEVICE_ID + "'"));
        TestAir.bluetoothOn();
        // This second start runs with BLE on. The service starts only after the beacons come back
        // over HTTP, which is why the test polls.
        start.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("寻宝中...", start.getText().toString());
        Intent intent = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the service is built by hand from the
        // recorded intent, which carries the fetched beacons.
        FindStationService service = Robolectric.buildService(FindStationService.class, intent).create().startCommand(0, 1).get();

        // With measured power -59, rssi -59 gives 1.0 m and -75 gives about 6.3 m (10^(16/20)), so
        // only B1 is near enough for an alert.
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 1, -59), -59);
        hear("00:00:00:00:00:02", iBeacon(B2, 10001, 2, -59), -75);
        idle(1000);
        alertFor(B1).findViewById(R.id.btn_sure).performClick();
        assertEquals(1, FindStationService.beacon_count);

        // B1 at -50 (about 0.35 m) is already confirmed, so the alert is expected for B2 at -58
        // (about 0.89 m).
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 1, -59), -50);
        hear("00:00:00:00:00:02", iBeacon(B2, 10001, 2, -59), -58);
        idle(1000);
        GameAlertActivity last = alertFor(B2);
        last.findViewById(R.id.btn_sure).performClick();
        // Confirming the second beacon is expected to open the winning activity.
        Intent win = shadowOf(last).getNextStartedActivity();
        assertEquals(GameWinningAlertActivity.class.getName(), win.getComponent().getClassName());
        Robolectric.buildActivity(GameWinningAlertActivity.class, win).setup();
        // The winning activity sends the result over HTTP off the main thread, so the test polls
        // for it.
        waitFor(() -> !backend.received("SendAPPGameResult").isEmpty());
        assertTrue(backend.received("SendAPPGameResult").get(0).contains("4e2f9a60-3c1b-4d8e-a5f7-9b0c1d2e3f40"));
        assertTrue("the result goes under the id the game was fetched with",
                backend.received("SendAPPGameResult").get(0).contains("'EQUIPMENT_NO':'" + DEVICE_ID + "'"));

        // One more period lets the service see the finished game and stop itself.
        idle(1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Resuming is expected to reset the start label and the beacon_start flag once the game is
        // over.
        controller.pause().resume();
        assertEquals("开始游戏", start.getText().toString());
        assertFalse(SharedPreferenceUtils.getBoolean(app, "sp_name", "beacon_start"));
        controller.destroy();
    }

    /** Serves the stand-in's data with one game that ends at end. */
    static void gameEnding(Date end) throws Exception {
        BackendTestBase.serve(BackendTestBase.defaultData().put("GetAPPGAME", new JSONArray().put(new JSONObject()
                .put("GAME_ID", "g").put("ENDTIME", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(end)))));
    }

    // Turned away: a device that has won, a game that is over, no game at all; a running game times out.
    @Test
    public void wonDeviceEndedGameAndTimeout() throws Exception {
        // The default backend data is expected to list this id as a past winner. Start is refused
        // with a toast, the label stays and no service starts.
        telephony.setDeviceId("3f6c1a2b9d0e4857");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Button start = startAndAcceptRules(game);
        waitFor(() -> "您已寻宝成功，请把机会让给其他小伙伴哦！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开始游戏", start.getText().toString());
        assertNull(shadowOf(app).peekNextStartedService());

        // A game that ended a minute ago is refused with the game-over toast.
        gameEnding(new Date(System.currentTimeMillis() - 60000));
        startAndAcceptRules(game);
        waitFor(() -> "活动已结束,请等待下一轮游戏".equals(ShadowToast.getTextOfLatestToast()));
        // An empty game list is expected to fail the start with the retry toast.
        BackendTestBase.serve(BackendTestBase.defaultData().put("GetAPPGAME", new JSONArray()));
        startAndAcceptRules(game);
        waitFor(() -> "启动失败, 请重新开始".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("开始游戏", start.getText().toString());
        // A game ending in 2 s starts. The test then waits, within waitFor's ten seconds, for the
        // timeout alert dialog.
        gameEnding(new Date(System.currentTimeMillis() + 2000));
        startAndAcceptRules(game);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "游戏超时".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    // The alert with no stored game data, and one opened when the game's count is already reached.
    @Test
    public void alertWithoutGameDataAndPastTheCount() {
        // With a winning count of 2, a confirmation without stored game_data still counts one
        // beacon and closes the alert.
        Common.WINNING_GAME_COUNT = 2;
        Intent intent = new Intent(app, GameAlertActivity.class).putExtra("uuid", B1);
        GameAlertActivity alert = Robolectric.buildActivity(GameAlertActivity.class, intent).setup().get();
        alert.findViewById(R.id.btn_sure).performClick();
        assertEquals(1, FindStationService.beacon_count);
        assertTrue(alert.isFinishing());
        // The count now equals WINNING_GAME_COUNT, so a new alert is expected to finish during
        // setup.
        FindStationService.beacon_count = 2;
        assertTrue(Robolectric.buildActivity(GameAlertActivity.class, intent).setup().get().isFinishing());
    }

    // The service: only listed beacons within 1 m, one alert at a time, again once walked away
    // unconfirmed, and nothing once the game's count is reached (the stop game counts to STOP_GAME_COUNT).
    @Test
    public void serviceAlertsFollowTheGameRules() {
        TestAir.bluetoothOn();
        // The count of 2 set below equals STOP_GAME_COUNT but is one short of WINNING_GAME_COUNT,
        // so the final stop comes from the stop count.
        Common.WINNING_GAME_COUNT = 3;
        Common.STOP_GAME_COUNT = 2;
        // Both JSON strings use single quotes, which org.json's parser accepts.
        SharedPreferenceUtils.putString(app, "sp_name", "game_data", "{'GAME_ID':'7ba21c01-8297-489c-9ef5-fd0adf3418f2'}");
        Intent intent = new Intent(app, FindStationService.class)
                .putExtra("beacon_data", "[{'UUID':'" + B1.toUpperCase() + "','MAJOR':'10001','MINOR':'1'},{'UUID':'" + B2 + "','MAJOR':'10001','MINOR':'2'}]");
        FindStationService service = Robolectric.buildService(FindStationService.class, intent).create().startCommand(0, 1).get();
        // B1 with minor 9 is not in beacon_data, and B2 at -65 is about 2.0 m away (10^(6/20)), so
        // no alert is expected.
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 9, -59), -40);
        hear("00:00:00:00:00:02", iBeacon(B2, 10001, 2, -59), -65);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both beacons at -55 are about 0.63 m away. Only B1's alert is expected, because one
        // alert is open at a time.
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 1, -59), -55);
        hear("00:00:00:00:00:02", iBeacon(B2, 10001, 2, -59), -55);
        idle(1000);
        assertEquals(B1, shadowOf(app).getNextStartedActivity().getStringExtra("uuid"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // At -70, B1 is about 3.5 m away. Coming back to -50 raises a second alert even though the
        // first was never confirmed.
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 1, -59), -70);
        idle(1000);
        hear("00:00:00:00:00:01", iBeacon(B1, 10001, 1, -59), -50);
        idle(1000);
        assertEquals(B1, shadowOf(app).getNextStartedActivity().getStringExtra("uuid"));
        // At count 2, a near B2 raises nothing and the service stops itself.
        FindStationService.beacon_count = 2;
        hear("00:00:00:00:00:02", iBeacon(B2, 10001, 2, -59), -50);
        idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
