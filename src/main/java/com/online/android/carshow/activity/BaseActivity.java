/*
 * Gives every screen its title bar and shared helpers. A subclass calls initViews with itself
 * after setContentView, because the method looks up menu_back, menu_btn, msg_btn and setting_btn
 * in the layout already set. showDialog and cancelDialog work on one shared ProgressDialog. The
 * string constants name the web service methods whose replies a screen tells apart.
 */
package com.online.android.carshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.online.android.carshow.R;
import com.online.android.carshow.adapter.MenuAdapter;

/**
 * Base of every screen: the shared title bar, toasts, one progress dialog, and the request codes
 * that route web service replies.
 */
public class BaseActivity extends Activity {
	/**
	 * Title text of the bar; a subclass assigns it from its own layout, as MyWebViewActivity does
	 * before setting the title.
	 */
	protected TextView desc_tv;
	protected final String checkApp = "checkApp";
	protected final String senduserEquip = "senduserEquip";
	protected final String getShowInfo = "getShowInfo";
	protected final String getMenuInfo = "getMenuInfo";
	protected final String getSubMenuInfo = "getSubMenuInfo";
	protected final String getGameConfig = "getGameConfig";
	protected final String GetAppExhibitionBuilding = "GetAppExhibitionBuilding";
	protected final String GetSeriesMap = "GetSeriesMap";
	protected final String GetInfo = "GetInfo";
	/**
	 * Created by the first showDialog and kept for the screen's life. It is not cancelable, so
	 * only cancelDialog closes it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Wires the title bar: back finishes the screen, the menu button lists the menus, and the
	 * other two open the message centre and the settings.
	 */
	public void initViews(final Activity activity) {
		activity.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		activity.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenus(activity);
			}
		});
		activity.findViewById(R.id.msg_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startActivity(new Intent(activity, MsgCenterActivity.class));
			}
		});
		activity.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startActivity(new Intent(activity, SettingActivity.class));
			}
		});
	}

	/**
	 * The dialog is shown before the adapter's callback is set, so the callback can capture it.
	 * The callback dismisses it before starting the chosen screen.
	 */
	private void showMenus(final Activity activity) {
		ListView listView = new ListView(activity);
		MenuAdapter adapter = new MenuAdapter(activity);
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(listView).show();
		adapter.setInstance(new MenuAdapter.MenuInterface() {
			@Override
			public void Action(Intent intent) {
				dialog.dismiss();
				activity.startActivity(intent);
			}
		});
	}

	public void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(String msg) {
		// Only the first call creates the dialog; later calls change the message of the same one
		// rather than stacking a second.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void cancelDialog() {
		// Does nothing when showDialog was never called or the dialog is already closed, so it may
		// be called after any request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The app's versionCode, or 0 when the package can't be read. */
	public int getAppVerson() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
