/*
 * Robolectric tests for the title bar shared by screens, the menu dialog it opens, and
 * MyWebViewActivity. menu appends an entry to the static CarShowApplication.menuItems list, which
 * the dialog renders. A tapped sub-item then starts a native screen, stores its url and opens the
 * web page, or shows a toast when the url is empty. The test records each tap as a
 * SendUserDostring request. The web page shows CarShowApplication.title and loads
 * CarShowApplication.url.
 */
package com.online.android.carshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.online.android.carshow.BackendTestBase;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.R;
import com.online.android.carshow.entity.MenuItem;
import com.online.android.carshow.entity.SubMenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuAndWebTest extends BackendTestBase {

	/**
	 * Each sub array is ordered name, status, is_native, url. The entry is added to the shared
	 * static list, so it shows up in every menu opened afterwards.
	 */
	private static void menu(String name, String status, String[]... subs) {
		MenuItem item = new MenuItem();
		item.setMenu_name(name);
		item.setStatus(status);
		for (String[] s : subs) {
			SubMenuItem sub = new SubMenuItem(s[0]);
			sub.setStatus(s[1]);
			sub.setIs_native(s[2]);
			sub.setUrl(s[3]);
			item.getSubMenuItemList().add(sub);
		}
		CarShowApplication.menuItems.add(item);
	}

	/** Opens the menus from the title bar of a screen and returns the dialog's root view. */
	private static View openMenus(BaseActivity activity) {
		// The dialog is created from a click, so the looper is idled before the latest alert
		// dialog is taken.
		activity.findViewById(R.id.menu_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog.getWindow().getDecorView();
	}

	@Test
	public void subItemsOpenTheirScreenOrPageAndAreRecorded() throws Exception {
		// The statuses checked below work like this: "1" is shown and enabled, "2" is shown
		// disabled in grey, and "0" is hidden. A sub-item with is_native "1" opens a screen
		// instead of a page.
		menu("展会", "1", new String[]{"展会地图", "1", "1", ""}, new String[]{"车展新闻", "1", "0", "http://127.0.0.1/news"},
				new String[]{"空链接", "1", "0", ""}, new String[]{"停用", "2", "0", "http://127.0.0.1/off"});
		menu("展商", "1");
		menu("停用菜单", "2");
		menu("隐藏菜单", "0");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View menus = openMenus(activity);
		for (String shown : new String[]{"展会", "展商"}) // rows that the list reuses keep no other menu's state
			assertTrue(findText(menus, shown).isEnabled() && findText(menus, shown).getCurrentTextColor() == Color.WHITE);
		assertNull("status 0 hides the title", findText(menus, "隐藏菜单"));
		assertFalse("status 2 disables the title", findText(menus, "停用菜单").isEnabled());
		TextView disabled = findText(menus, "停用");
		assertFalse(disabled.isEnabled());
		assertEquals(Color.GRAY, disabled.getCurrentTextColor());

		findText(menus, "展会地图").performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		// The dialog is reopened before each tap. The stored url is the address the web page will
		// load.
		findText(openMenus(activity), "车展新闻").performClick();
		assertEquals(MyWebViewActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals("http://127.0.0.1/news", CarShowApplication.url);
		findText(openMenus(activity), "空链接").performClick();
		assertEquals("无链接！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));

		// Three taps are recorded, and the third, the empty link, is recorded even though nothing
		// opens. OPERATER_TYPE carries the item name.
		waitFor(() -> server.received("SendUserDostring").size() == 3);
		assertTrue(server.received("SendUserDostring").get(2).contains("'OPERATER_TYPE':'空链接'"));
	}

	@Test
	public void titleBarOpensMessagesAndSettingsAndGoesBack() {
		MsgCenterActivity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		activity.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		activity.findViewById(R.id.msg_btn).performClick();
		assertEquals(MsgCenterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		activity.findViewById(R.id.menu_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webPageShowsTheTappedItem() {
		CarShowApplication.title = "车展新闻";
		CarShowApplication.url = "http://127.0.0.1/news";
		MyWebViewActivity activity = Robolectric.buildActivity(MyWebViewActivity.class).setup().get();
		assertEquals("车展新闻", ((TextView) activity.findViewById(R.id.desc_txt)).getText().toString());
		assertEquals("http://127.0.0.1/news", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
