/*
 * System settings screen with a push-notification checkbox and a Bluetooth status image. The
 * checkbox starts from a stored shared preference. Toggling it saves the new value and starts or
 * stops the Baidu push service. Tapping the image opens the system Bluetooth settings, and
 * onResume redraws the image from the adapter's current state, so it is correct after returning.
 */
package com.online.android.carshow.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.mypush.Utils;
import com.online.android.carshow.utils.SharedPreferenceUtils;

/**
 * 功能：系统设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox pushCheck;
	private ImageView bluetoothImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	public void initView() {
		desc_tv = (TextView) findViewById(R.id.desc_txt);
		desc_tv.setText(R.string.sysSetting);
		initViews(this);
		bluetoothImg = (ImageView) findViewById(R.id.bluetoothImg);
		bluetoothImg.setOnClickListener(this);
		pushCheck = (CheckBox) findViewById(R.id.pushSetCheckBox);
		boolean flag = SharedPreferenceUtils.getBoolean(SettingActivity.this, Common.SP_CheckApp, Common.is_push);
		// The stored value is applied before the listener is attached, so opening the screen does
		// not start or stop the push service.
		pushCheck.setChecked(flag);
		pushCheck
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The choice is saved first, then the service is started or stopped with the
					// application context; startWork uses bind type 0 and the key
					// Utils.getMetaValue returns for "api_key".
					if (isChecked) {
						SharedPreferenceUtils.putBoolean(SettingActivity.this, Common.SP_CheckApp, Common.is_push, true);
						PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(SettingActivity.this, "api_key"));
					}else{
						SharedPreferenceUtils.putBoolean(SettingActivity.this, Common.SP_CheckApp, Common.is_push, false);
						PushManager.stopWork(getApplicationContext());
					}
				}
	          });
	}

	/**
	 * Checked on each resume rather than once, so the image matches after the user returns from
	 * the Bluetooth settings opened by onClick.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth; the image is then left as it
		// is and a toast says so.
		if (mBluetoothAdapter == null) {
			showToast(this, "此手机没有蓝牙模块");
		}else{
        	if(mBluetoothAdapter.isEnabled()){
        		bluetoothImg.setBackgroundResource(R.mipmap.on);
        	}else{
        		bluetoothImg.setBackgroundResource(R.mipmap.off);
        	}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bluetoothImg:
			// Only opens the system Bluetooth settings; the new state is picked up in onResume.
			startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
			break;
		default:
			break;
		}
	}
}
