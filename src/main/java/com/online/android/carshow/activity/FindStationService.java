package com.online.android.carshow.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.online.android.carshow.Common;
import com.online.android.carshow.utils.SharedPreferenceUtils;
import com.zalvania.sdk.RangingListener;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.service.RangingResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The treasure hunt's service: ranges the game's beacons (the GetIbeconDetail rows, UUID, MAJOR
 * and MINOR, that GameActivity passes as "beacon_data") and opens GameAlertActivity when one not
 * yet found is within 1 m. A beacon counts as found once the alert's confirmation raised
 * beacon_count; while an alert is open no other opens, and one closed unconfirmed may open again
 * after its beacon was heard farther than 1 m. Stops at the game's count.
 */
public class FindStationService extends Service {
    /** Beacons found in the running game. */
    public static int beacon_count = 0;
    private static final String STOP_GAME_ID = "7ba21c01-8297-489c-9ef5-fd0adf3418f2";

    private ZalvaNiaManager beaconManager;
    private JSONArray beacons = new JSONArray();
    private final Set<String> found = new HashSet<>();
    private String alerted;
    private int countAtAlert;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String data = intent == null ? null : intent.getStringExtra("beacon_data");
        try {
            beacons = new JSONArray(data != null ? data
                    : SharedPreferenceUtils.getString(this, "sp_name", "beacon_data"));
        } catch (JSONException | NullPointerException e) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (beaconManager == null) {
            beaconManager = new ZalvaNiaManager(this);
            beaconManager.setRangingListener(new RangingListener() {
                @Override
                public void onBeaconsDiscovered(RangingResult rangingResult) {
                    onRanged(rangingResult.beacons);
                }
            });
        }
        return START_STICKY;
    }

    private void onRanged(List<ZalvaNia> list) {
        if (alerted != null && beacon_count > countAtAlert) {
            found.add(alerted);
            alerted = null;
        }
        if (beacon_count >= gameCount()) {
            stopSelf();
            return;
        }
        for (ZalvaNia b : list) {
            double distance = Utils.computeAccuracy(b);
            if (b.getUuid().equals(alerted) && distance > 1) {
                alerted = null;
            } else if (alerted == null && distance <= 1 && !found.contains(b.getUuid()) && isListed(b)) {
                alerted = b.getUuid();
                countAtAlert = beacon_count;
                startActivity(new Intent(this, GameAlertActivity.class).putExtra("uuid", b.getUuid())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    private boolean isListed(ZalvaNia b) {
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject row = beacons.optJSONObject(i);
            if (row != null && b.getUuid().equalsIgnoreCase(row.optString("UUID"))
                    && String.valueOf(b.getMajor()).equals(row.optString("MAJOR"))
                    && String.valueOf(b.getMinor()).equals(row.optString("MINOR"))) {
                return true;
            }
        }
        return false;
    }

    /** As GameAlertActivity counts: the stop game ends at STOP_GAME_COUNT, others at WINNING_GAME_COUNT. */
    private int gameCount() {
        String game = SharedPreferenceUtils.getString(this, "sp_name", "game_data");
        try {
            if (game != null && STOP_GAME_ID.equals(new JSONObject(game).optString("GAME_ID"))) {
                return Common.STOP_GAME_COUNT;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Common.WINNING_GAME_COUNT;
    }

    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
        super.onDestroy();
    }
}
