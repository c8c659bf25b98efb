/*
 * Robolectric tests for the message centre and the settings screen. The first test seeds an
 * already read message straight into push_message and delivers a new one through the push
 * broadcast. It then checks the list order, the read and unread colours, and the read state in the
 * database after the screen closes. The second test drives the push checkbox, which switches
 * PushManager and stores is_push, and the bluetooth icon, which follows the adapter state on
 * resume.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesAndSettingsTest extends BackendTestBase {

	@Test
	public void deliveredPushIsListedFirstUnreadAndReadAfterViewing() throws Exception {
		ContentValues old = new ContentValues();
		old.put("push_time", "2020-01-01 10:00:00");
		old.put("content", "旧消息");
		// A push_state of "1" marks the message as read, so it is listed in grey.
		old.put("push_state", "1");
		new DBManager(RuntimeEnvironment.getApplication()).getinstance().insert("push_message", null, old);
		// setPackage limits the broadcast to the app's own receiver, which stores the message
		// unread.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message_string", "新车发布会"));
		shadowOf(Looper.getMainLooper()).idle();

		ActivityController<MsgCenterActivity> controller = Robolectric.buildActivity(MsgCenterActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.msgList);
		// The list loads asynchronously; the newest message comes first.
		waitFor(() -> list.getChildCount() == 2);
		TextView newest = list.getChildAt(0).findViewById(R.id.content_tv);
		assertEquals("新车发布会", newest.getText().toString());
		assertEquals(Color.BLACK, newest.getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) list.getChildAt(1).findViewById(R.id.content_tv)).getCurrentTextColor());

		// Opening a message shows it in a dialog and greys its row at once, before anything is
		// saved.
		list.getChildAt(0).findViewById(R.id.contentLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新车发布会", ((TextView) dialog.findViewById(R.id.contentTV)).getText().toString());
		assertEquals(Color.GRAY, newest.getCurrentTextColor());
		list.getChildAt(1).findViewById(R.id.contentLayout).performClick(); // every message opened is read
		// The database is checked only after the screen is torn down, so it shows the read state
		// that remains once the screen is gone.
		controller.pause().stop().destroy();
		Cursor c = new DBManager(RuntimeEnvironment.getApplication()).getinstance()
				.rawQuery("SELECT push_state FROM push_message WHERE content = ?", new String[]{"新车发布会"});
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		c.close();
	}

	@Test
	public void pushSwitchAndBluetoothIcon() {
		SharedPreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), Common.SP_CheckApp, Common.is_push, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox push = activity.findViewById(R.id.pushSetCheckBox);
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(PushManager.isPushEnabled(activity));
		assertFalse(SharedPreferenceUtils.getBoolean(activity, Common.SP_CheckApp, Common.is_push));
		push.performClick();
		assertTrue(PushManager.isPushEnabled(activity));
		// Turning push back on restarts it with the app's configured API key.
		assertEquals("PUSH_API_KEY_PLACEHOLDER", PushManager.apiKey);

		ImageView bluetooth = activity.findViewById(R.id.bluetoothImg);
		assertEquals(R.mipmap.off, shadowOf(bluetooth.getBackground()).getCreatedFromResId());
		bluetooth.performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted(activity).getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// onResume is called directly so the icon refreshes from the new adapter state without
		// recreating the screen.
		activity.onResume();
		assertEquals(R.mipmap.on, shadowOf(bluetooth.getBackground()).getCreatedFromResId());
	}
}
