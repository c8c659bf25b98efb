/*
 * Runs a beacon treasure hunt screen where the start button steps through a small status machine.
 * It asks the server for this device's game, checks Bluetooth LE, fetches beacon details when none
 * are cached, then starts FindStationService to scan. Progress is shared with other screens
 * through SharedPreferences keys under "sp_name", the static FindStationService.beacon_count and
 * the static STOP_GAME flag. A Timer task set for the game's ENDTIME posts to a main-thread
 * Handler that ends the game. onResume also ends it when the saved end time has passed or a
 * winning screen set STOP_GAME.
 */
package com.online.android.carshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvania.sdk.ZalvaNiaManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.ContextUtil;
import com.online.android.carshow.utils.SharedPreferenceUtils;
import com.online.android.carshow.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GameActivity extends BaseActivity implements View.OnClickListener,
        AsyncWebService.WebServiceCallBack {
    private String Tag = "GameActivity";
    private static final int REQUEST_ENABLE_BT = 1234;
    /**
     * Button states: NORMAL shows the rules dialog on tap, CONNECT means a server request is
     * pending, STEP3 means the device check failed and a tap retries it, and START means scanning
     * is running and a tap asks to stop.
     */
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_START = 1;
    private static final int STATUS_STEP3 = 3;
    private static final int STATUS_CONNECT = 9;
    /**
     * Request codes passed to AsyncWebService.execute and handed back to callBackFunction, which
     * uses them to tell the beacon detail reply from the game lookup reply.
     */
    private final String REQUESTCODE = "1";
    private final String GETGUID = "2";
    private TextView tv_beacon_count;
    private ImageView background;
    private Button btn_start_game;
    private int status = STATUS_NORMAL;
    /**
     * Beacon list as a JSON array string, read from preferences or from the beacon detail reply,
     * and passed to the service as an extra.
     */
    String beacon_data;
    /**
     * Static so GameWinningAlertActivity can set it to 1; onResume then ends the game, and
     * stopGame sets it back to 0.
     */
    public static int STOP_GAME = 0;

    Dialog ruleDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(Tag, e.getMessage());
        }
    }

    /**
     * Builds the screen from the first row of the local gameconfig table and restores the running
     * state. tv_beacon_count and btn_start_game must be assigned before stopGame, which writes to
     * both through stopFindService and disable.
     */
    private void init() {
        setContentView(R.layout.activity_games);
        desc_tv = (TextView) findViewById(R.id.desc_txt);
        desc_tv.setText(CarShowApplication.title);
        initViews(this);

        String background_pic = "";
        DBManager manager = new DBManager(GameActivity.this);
        Cursor c = manager.getinstance().rawQuery("SELECT * FROM gameconfig",
                null);
        // Only the first row is read. With an empty table the background URL stays an empty string
        // and WINNING_GAME_COUNT keeps whatever value it had. A non-numeric win_count throws, and
        // onCreate catches it.
        if (c.moveToFirst()) {
            background_pic = c.getString(c.getColumnIndex("background_pic"));
            Common.WINNING_GAME_COUNT = Integer.valueOf(c.getString(c
                    .getColumnIndex("win_count")));
        }
        c.close();
        // The early stop threshold is one below the win count; for example, win_count 3 means 3
        // beacons to win and 2 for the early stop rule in GameAlertActivity.
        Common.STOP_GAME_COUNT = Common.WINNING_GAME_COUNT - 1;
        btn_start_game = (Button) findViewById(R.id.startBtn);
        btn_start_game.setOnClickListener(this);

        background = (ImageView) findViewById(R.id.background_game);

        // A failed load falls back to the gb1 image, and RGB_565 stores two bytes per pixel
        // instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.gb1).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance()
                .displayImage(background_pic, background, options);

        tv_beacon_count = (TextView) findViewById(R.id.tv_count);
        beaconManager = new ZalvaNiaManager(this);
        stopGame();
        // Restores the scanning label and the collected count when the saved start flag is set.
        boolean beacon_start = SharedPreferenceUtils.getBoolean(this, "sp_name",
                "beacon_start");
        if (beacon_start) {
            status = STATUS_START;
            btn_start_game.setText("寻宝中...");
            refreshCount();
        } else {
            status = STATUS_NORMAL;
            FindStationService.beacon_count = 0;
            btn_start_game.setText("开始游戏");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startBtn:
                if (status == STATUS_CONNECT) {
                    showToast(GameActivity.this, "正在启动...");
                } else if (status == STATUS_STEP3) {
                    step3();
                } else if (status == STATUS_START) {
                    new AlertDialog.Builder(GameActivity.this)
                            .setMessage("如果停止游戏，那么游戏所得会被清除！您需要重新开始。")
                            .setTitle("确定停止游戏？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    stopGame();
                                }
                            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                } else {
                    // From the normal state the game is reset first, so a new round begins with no
                    // collected beacons and no saved game or beacon data.
                    stopGame();
                    alertRuleInfo();
                    break;
                }
        }
    }

    /**
     * Shows the rules dialog with an image picked by the win count. Only counts 2, 3 and 4 set an
     * image; any other value sets none. The dialog button closes it and starts the server lookup.
     */
    private void alertRuleInfo() {
        Log.i(Tag, "第二步获取GUID");
        ruleDialog = new Dialog(GameActivity.this, R.style.dialog);
        ruleDialog.setContentView(R.layout.dialog_game_rule_info);

        Button btn = (Button) ruleDialog.findViewById(R.id.btn_game_rule);
        ImageView ruleImg = (ImageView) ruleDialog.findViewById(R.id.ruleImg);
        switch (Common.WINNING_GAME_COUNT) {
            case 2:
                ruleImg.setImageResource(R.mipmap.ball2);
                break;
            case 3:
                ruleImg.setImageResource(R.mipmap.ball3);
                break;
            case 4:
                ruleImg.setImageResource(R.mipmap.ball4);
                break;
        }

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ruleDialog.dismiss();
                getGameGuid();
            }
        });
        ruleDialog.show();
    }

    /**
     * Cancels any pending end task and the timer, then resets through stopGame, which also stops
     * FindStationService.
     */
    @Override
    public void onDestroy() {
        try {
            if (timer != null && task != null)
                task.cancel();
            timer.cancel();
            stopGame();
            super.onDestroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 2、请求游戏数据
    private void getGameGuid() {

        // Step two marks a request as pending, so taps only show a toast, then asks the GetAPPGAME
        // service for the game bound to this device's id. The reply arrives in callBackFunction
        // with code GETGUID.
        status = STATUS_CONNECT;

        Log.i(Tag, "第二步获取GUID");

        // 根据设备编号获取游戏
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String deviceid = ContextUtil.getDeviceid(GameActivity.this);

        // The parameter is a single-quoted JSON-like string built by concatenation, with the
        // device id inserted as is.
        String p = "{'Key':'3wnha453xy','RequestType':{'Type':'2','MaxID':'','MaxTime':''},"
                + "'RequestObjectList':[{'EQUIPMENT_NO':'" + deviceid + "'}]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService = new AsyncWebService(GameActivity.this, "GetAPPGAME", params);
        webService.execute(GETGUID);

        btn_start_game.setText("正在启动...");
    }

    // 4、启动游戏
    private void startGame() {
        // Step four uses cached beacon data when present and otherwise asks GetIbeconDetail for
        // it. That reply, with code REQUESTCODE, caches the data and calls startFindService, so
        // both paths end there.
        beacon_data = SharedPreferenceUtils.getString(GameActivity.this,
                "sp_name", "beacon_data");
        Log.i("msg", "第四步 获取beacon GUID");
        if (StringUtil.isEmpty(beacon_data)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String p = "{'Key':'3wnha453xy','RequestType':{'Type':'2','MaxID':'','MaxTime':''}}";
            params.add(new BasicNameValuePair("inputParam", p));
            AsyncWebService webService = new AsyncWebService(GameActivity.this,
                    "GetIbeconDetail", params);
            webService.execute(REQUESTCODE);
        } else {
            // 5、开启游戏服务，打开beacon
            startFindService();
        }
    }

    // 停止游戏
    private void stopGame() {
        // Cancels the end task but keeps the Timer itself usable for the next schedule. It returns
        // to STATUS_NORMAL, clears STOP_GAME, stops the service, removes saved keys, zeroes the
        // count and hides the label.
        if (task != null)
            task.cancel();
        status = STATUS_NORMAL;
        STOP_GAME = 0;
        stopFindService();
        FindStationService.beacon_count = 0;
        tv_beacon_count.setVisibility(View.GONE);
        tv_beacon_count.setText("");
        btn_start_game.setText("开始游戏");
    }

    /**
     * Removes the saved start flag, game data and beacon data. Afterwards checkEndDate finds no
     * game_data and returns false, and startGame must fetch beacon details again.
     */
    private void stopFindService() {
        Intent intent = new Intent(GameActivity.this, FindStationService.class);
        intent.setPackage("com.online.android.carshow");
        stopService(intent);
        disable();
        SharedPreferenceUtils.remove(GameActivity.this, "sp_name",
                "beacon_start");
        FindStationService.beacon_count = 0;
        SharedPreferenceUtils.remove(GameActivity.this, "sp_name",
                "7ba21c01-8297-489c-9ef5-fd0adf3418f2");
        SharedPreferenceUtils.remove(GameActivity.this, "sp_name", "game_data");
        SharedPreferenceUtils
                .remove(GameActivity.this, "sp_name", "beacon_data");
    }

    /**
     * INVISIBLE hides the label but keeps its space, and the button is re-enabled for a new start.
     */
    private void disable() {
        tv_beacon_count.setVisibility(View.INVISIBLE);
        btn_start_game.setText("开始游戏");
        btn_start_game.setEnabled(true);
    }

    /**
     * Writes the current shared count into the label text and makes it visible.
     */
    private void visable() {
        tv_beacon_count.setVisibility(View.VISIBLE);
        tv_beacon_count.setText("恭喜你获得了" + FindStationService.beacon_count
                + "个虚拟宝贝");
    }

    /**
     * A saved game still before its end time refreshes the count and the Bluetooth check, unless a
     * winning screen set STOP_GAME to 1. An expired or absent game resets, so a screen with no
     * saved game runs stopGame on each resume.
     */
    @Override
    public void onResume() {
        try {
            if (checkEndDate()) {
                if (STOP_GAME == 0) {
                    refreshCount();
                    refreshBeacon();
                } else if (STOP_GAME == 1) {
                    stopGame();
                }
            } else {
                stopGame();
            }
            super.onResume();

        } catch (Exception e) {
            e.printStackTrace();
            Log.i(Tag, e.getMessage());
        }
    }

    /**
     * If Bluetooth was switched off while away, scanning stops and the button returns to the start
     * state.
     */
    private void refreshBeacon() {
        if (!beaconManager.isBluetoothEnabled()) {
            stopFindService();
            status = STATUS_NORMAL;
            btn_start_game.setText("开始游戏");
        }
    }

    /**
     * Shows the collected count only when at least one beacon has been found.
     */
    private void refreshCount() {
        if (FindStationService.beacon_count > 0) {
            visable();
            tv_beacon_count.setVisibility(View.VISIBLE);
        } else {
            tv_beacon_count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when a saved game exists and its ENDTIME is now or later; any exception
     * while reading it gives false. For example, an end 5,000 ms ahead gives msec 5000 and true,
     * while 1 ms past gives -1 and false.
     */
    private boolean checkEndDate() {
        boolean end = false;
        try {
            String gameData = SharedPreferenceUtils.getString(GameActivity.this,
                    "sp_name", "game_data");
            if (StringUtil.isNotEmpty(gameData)) {
                JSONObject gameJson = new JSONObject(gameData);
                Date endDate = StringUtil.convertDate(
                        gameJson.getString("ENDTIME"), "yyyy/MM/dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                Date nowDate = new Date();
                long msec = endDate.getTime() - nowDate.getTime();
                if (msec >= 0) {
                    end = true;
                } else {
                    end = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return end;
    }

    /**
     * Step five saves beacon_start so init can restore the scanning label, then passes the beacon
     * list and the is_start flag to FindStationService.
     */
    private void startFindService() {
        status = STATUS_START;
        btn_start_game.setText("寻宝中...");
        SharedPreferenceUtils.putBoolean(GameActivity.this, "sp_name",
                "beacon_start", true);
        // FindStation 服务
        Intent intent = new Intent(GameActivity.this, FindStationService.class);
        intent.setPackage("com.online.android.carshow");
        intent.putExtra("beacon_data", beacon_data);
        intent.putExtra("is_start", true);
        startService(intent);
        Log.i(Tag, "第五步 启动游戏服务，打开beacon");
    }

    // 3、启动游戏
    private void step3() {

        // If BLE is missing or Bluetooth is off, the state becomes STEP3, so the next tap repeats
        // only this check and does not ask the server again.
        if (!checkDevice()) {
            status = STATUS_STEP3;
            btn_start_game.setText("开始游戏");
            btn_start_game.setEnabled(true);

        } else {
            // 4、启动游戏
            startGame();
        }

    }

    /**
     * 验证设备是否支持BLE且蓝牙处于打开状态。
     */
    private boolean checkDevice() {
        boolean allow = false;
        if (!beaconManager.hasBluetoothle()) {
            showToast(GameActivity.this, "该设备没有BLE,不支持本功能.");
        } else if (!beaconManager.isBluetoothEnabled()) {
            showToast(GameActivity.this, "请打开蓝牙参与游戏.");
            // Opens the system Bluetooth settings and still returns false, so the player must tap
            // again after turning Bluetooth on.
            Intent intent = new Intent(
                    android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
        } else {
            allow = true;
        }
        return allow;
    }

    /**
     * Handles both server replies. An unknown code, an empty result or any parse error shows a
     * failure toast and resets the game.
     */
    @Override
    public void callBackFunction(String result, String requestCode) {
        try {
            if (requestCode.equals(REQUESTCODE)
                    && StringUtil.isNotEmpty(result)) {
                JSONObject json = new JSONObject(result);
                beacon_data = json.getJSONArray("Body").toString();
                SharedPreferenceUtils.putString(GameActivity.this, "sp_name",
                        "beacon_data", json.getJSONArray("Body")
                                .toString());
                startFindService();
            } else if (requestCode.equals(GETGUID)
                    && StringUtil.isNotEmpty(result)) {

                JSONObject json = new JSONObject(result);
                // Only the first element of Body is used; an empty array throws and lands in the
                // catch.
                JSONObject gameJson = json.getJSONArray("Body")
                        .getJSONObject(0);
                // A game id equal to this fixed value ends the round with a toast instead of
                // starting it.
                if (gameJson.getString("GAME_ID").equals(
                        "28cd7db6-91bf-4694-998d-a3719ca82865")) {
                    showToast(GameActivity.this, "您已寻宝成功，请把机会让给其他小伙伴哦！");
                    stopGame();
                } else {
                    Date endDate = StringUtil.convertDate(
                            gameJson.getString("ENDTIME"), "yyyy/MM/dd HH:mm:ss");

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDate);

                    // Saves the game so onResume and GameAlertActivity can read ENDTIME and
                    // GAME_ID later.
                    SharedPreferenceUtils.putString(GameActivity.this, "sp_name",
                            "game_data", gameJson.toString());
                    // Cancels any earlier end task so only one stays pending.
                    if (timer != null && task != null) {
                        task.cancel();
                    }

                    Date nowDate = new Date();

                    long msec = endDate.getTime() - nowDate.getTime();
                    // For example, an end 600,000 ms ahead runs step3 and schedules the task to
                    // fire in about 600,000 ms. An end in the past leaves the button in the normal
                    // state.
                    if (msec >= 0) {
                        step3();
                        task = new MyTimerTask();
                        long d = endDate.getTime() - new Date().getTime();
                        Log.i(Tag, d + "");
                        timer.schedule(task, endDate.getTime()
                                - new Date().getTime());
                    } else {
                        showToast(GameActivity.this, "活动已结束,请等待下一轮游戏");
                        btn_start_game.setText("开始游戏");
                        btn_start_game.setEnabled(true);
                        status = STATUS_NORMAL;
                    }
                }
            } else {
                showToast(GameActivity.this, "启动失败, 请重新开始");
                stopGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(GameActivity.this, "启动失败, 请重新开始");
            stopGame();
        }
    }

    /**
     * One Timer serves the activity's lifetime, and a new task is made per game because a
     * cancelled TimerTask cannot be scheduled again.
     */
    Timer timer = new Timer();
    MyTimerTask task;
    ZalvaNiaManager beaconManager;

    /**
     * Runs on the Timer's own thread, so it only posts FINSIHCODE and leaves view work to the
     * handler.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(FINSIHCODE);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views and show dialogs.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINSIHCODE:
                    new AlertDialog.Builder(GameActivity.this)
                            .setMessage("游戏已超时，下次再来吧！").setTitle("游戏超时")
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    stopGame();
                                }
                            }).show();
                    // The game is reset as soon as the dialog shows; the dialog button's stopGame
                    // repeats the reset.
                    stopGame();

                    break;
            }
        }
    };

    public final static int FINSIHCODE = 5;
}
