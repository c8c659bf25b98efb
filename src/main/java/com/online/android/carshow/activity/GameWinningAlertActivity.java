/*
 * Reports a win by sending the game id and the phone's device id to the SendAPPGameResult service
 * when created. It also sets GameActivity.STOP_GAME to 1, so GameActivity resets the game on its
 * next resume. Both buttons only close the screen, and the server reply is just logged.
 */
package com.online.android.carshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.online.android.carshow.R;
import com.online.android.carshow.http.AsyncWebService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GameWinningAlertActivity extends BaseActivity implements AsyncWebService.WebServiceCallBack {
    ImageView iv_close;
    Button btn_sure;
    public static String uuid;
    public static final String REQUESTCODE = "1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_winning);
        super.onCreate(savedInstanceState);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String game_guid = getIntent().getStringExtra("game_guid");
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
        String DEVICEID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        String p = "{'Key':'3wnha453xy','RequestObjectList':[{'GAME_ID':'" + game_guid + "','EQUIPMENT_NO':'" + DEVICEID + "'}]}";

        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService = new AsyncWebService(GameWinningAlertActivity.this, "SendAPPGameResult", params);
        webService.execute(REQUESTCODE);

        // The flag is set right after the request is queued, not on its reply, so the game ends
        // even when the report does not reach the server.
        GameActivity.STOP_GAME = 1;
        btn_sure = (Button) findViewById(R.id.btn_sure);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void callBackFunction(String result, String requestCode) {
        Log.i("msg", "result=" + result);
    }
}
