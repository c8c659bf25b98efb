package com.online.android.carshow.mypush;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.online.android.carshow.sqlmodel.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stores each delivered push message as unread in push_message, where the message centre lists it.
 */
public class PushMessageReceiverImpl extends PushMessageReceiver {
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		new DBManager(context).getinstance().execSQL("INSERT INTO push_message VALUES(?,?,?)",
				new Object[]{time, message, "0"});
	}
}
