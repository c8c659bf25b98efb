/*
 * Shows a found-beacon prompt for the beacon whose uuid arrives in the intent; tapping confirm
 * claims it by raising the shared FindStationService.beacon_count. If the count already meets a
 * threshold the prompt closes at once; otherwise it ranges beacons and closes when the target is
 * estimated more than 1 m away. Reaching WINNING_GAME_COUNT opens GameWinningAlertActivity with
 * the saved game id. For the game id matching the fixed value, the lower STOP_GAME_COUNT only
 * disconnects the beacon manager.
 */
package com.online.android.carshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvania.sdk.ZalvaNia;
import com.zalvania.sdk.ZalvaNiaManager;
import com.zalvania.sdk.RangingListener;
import com.zalvania.sdk.Utils;
import com.zalvania.sdk.service.RangingResult;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.utils.SharedPreferenceUtils;

import java.util.List;

import org.json.JSONObject;

public class GameAlertActivity extends Activity {

    public static String uuid;
    ImageView iv_close;
    Button btn_sure;
    ZalvaNiaManager beaconManager;
    private String game_guid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_alert);
        super.onCreate(savedInstanceState);

        uuid = getIntent().getStringExtra("uuid");
        beaconManager = new ZalvaNiaManager(this);
        SharedPreferenceUtils.getString(
                GameAlertActivity.this, "sp_name", "beacon_data");
        String game_data = SharedPreferenceUtils.getString(
                GameAlertActivity.this, "sp_name", "game_data");
        // Without saved game data the parse fails and game_guid stays null, so only the
        // WINNING_GAME_COUNT check can apply.
        try {
            JSONObject gameJson = new JSONObject(game_data);
            game_guid = gameJson.getString("GAME_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, with win count 3 a count of 3 closes at once, and for the fixed game id a
        // count of 2 already does.
        if (("7ba21c01-8297-489c-9ef5-fd0adf3418f2".equals(game_guid) && FindStationService.beacon_count >= Common.STOP_GAME_COUNT)) {
            beaconManager.disconnect();
            finish();
        } else if (FindStationService.beacon_count >= Common.WINNING_GAME_COUNT) {
            beaconManager.disconnect();
            finish();
        } else {
            beaconManager.setRangingListener(new RangingListener() {

                @Override
                public void onBeaconsDiscovered(final RangingResult rangingResult) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            finishWhenOutOfRange(rangingResult.beacons);
                        }
                    });

                }
            });
            btn_sure = (Button) findViewById(R.id.btn_sure);
            iv_close = (ImageView) findViewById(R.id.iv_close);
            btn_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The count is raised before the checks; with win count 3, a tap at count 2
                    // makes it 3 and opens the winning screen.
                    FindStationService.beacon_count++;
                    finish();
                    if (("7ba21c01-8297-489c-9ef5-fd0adf3418f2"
                            .equals(game_guid) && FindStationService.beacon_count >= Common.STOP_GAME_COUNT)) {
                        beaconManager.disconnect();
                    } else if (FindStationService.beacon_count >= Common.WINNING_GAME_COUNT) {
                        beaconManager.disconnect();
                        Intent intent = new Intent();
                        intent.putExtra("game_guid", game_guid);
                        intent.setClass(GameAlertActivity.this
                                        .getApplicationContext(),
                                GameWinningAlertActivity.class);
                        startActivity(intent);
                    }

                }
            });
            iv_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    // 离开目标beacon超过1米时关闭提示
    private void finishWhenOutOfRange(List<ZalvaNia> list) {
        // Only the entry with the target uuid is checked; other beacons, or a target that is
        // absent from this scan, keep the prompt open.
        for (int i = 0; i < list.size(); i++) {
            if (uuid.equals(list.get(i).getUuid())) {
                double dis = Utils.computeAccuracy(list.get(i));
                if (dis > 1) {
                    finish();
                }
            }
        }
    }

}
