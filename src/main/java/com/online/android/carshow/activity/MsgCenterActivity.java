/*
 * Shows the messages stored in the local push_message table, newest first, and marks them read.
 * onCreate builds the view, opens the database through DBManager and calls getData. getData reads
 * every row into list and binds a fresh MyAdapter, and onNewIntent calls it again to reload.
 * Tapping a row opens a dialog with its text, greys the row and sets its state to "1" in memory.
 * It also stores that row's push_time in the shared field time and calls updateByTime to write
 * push_state='1'. onDestroy calls updateByTime once more with whatever time then holds.
 */
package com.online.android.carshow.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.online.android.carshow.R;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.sqlmodel.PushMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseActivity implements
		View.OnClickListener, AsyncWebService.WebServiceCallBack {
	private ListView msgListView;
	/**
	 * Messages in push_time descending order. MyAdapter reads it by position, and the tap handler
	 * flips an entry's state to "1", so it can differ from the table until the next reload.
	 */
	private List<PushMessages> list;
	private DBManager manager;
	/**
	 * Handle from DBManager, opened in initView; getData and updateByTime both use it, so initView
	 * must run before either.
	 */
	private SQLiteDatabase database;
	/**
	 * push_time of the last tapped message, used as the key by updateByTime; it stays null until a
	 * row is tapped.
	 */
	private String time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
	}

	public void initView(){
		desc_tv = (TextView) findViewById(R.id.desc_txt);
		desc_tv.setText(R.string.messageCenter);
		initViews(this);
		manager = new DBManager(this);
		database = manager.getinstance();
		msgListView = (ListView) findViewById(R.id.msgList);
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the table so a reused instance shows messages added since it was created; the
		// list and adapter are replaced rather than updated.
		getData();
	}

	/**
	 * 从数据库中获取数据
	 */
	private void getData() {
		// Newest first. Every column is looked up by name, so the table must have push_time,
		// content and push_state.
		Cursor cursor = database.rawQuery("SELECT * FROM push_message order by push_time desc",null);
		list = new ArrayList<PushMessages>();
		while (cursor.moveToNext()) {
			PushMessages pushMsg = new PushMessages();
			pushMsg.setPush_time(cursor.getString(cursor.getColumnIndex("push_time")));
			pushMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			pushMsg.setState(cursor.getString(cursor.getColumnIndex("push_state")));
			list.add(pushMsg);
		}
		cursor.close();
		// A new adapter on each load, so the list shows exactly what this query returned.
		msgListView.setAdapter(new MyAdapter());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void callBackFunction(String result, String requestCode) {

	}


	/**
	 * 修改消息的状态
	 */
	private void updateByTime() {
		try {
			// Wrapping the single UPDATE lets endTransaction in finally roll it back if execSQL
			// throws. Every row whose push_time equals time is marked, so two messages with the
			// same push_time are marked together.
			database.beginTransaction();
			database.execSQL(
					"UPDATE   push_message  set push_state='1'  where push_time=?",
					new String[] { time });
			database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			database.endTransaction();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the last tapped time once more as the screen closes.
		updateByTime();
	}

	/**
	 * Adapter over list; getItem and getItemId both return the position itself, not the message.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A row is inflated only when there is no view to recycle; the ViewHolder kept in the
			// tag means findViewById runs once per inflated row.
			if (view == null) {
				getLayoutInflater();
				view = LayoutInflater.from(MsgCenterActivity.this).inflate(
						R.layout.item_message, null);
				holder = new ViewHolder();
				holder.content_tv = (TextView) view
						.findViewById(R.id.content_tv);
				holder.content_tv.setTextColor(Color.BLACK);
				holder.date_tv = (TextView) view.findViewById(R.id.date_tv);
				holder.details_tv = (TextView) view
						.findViewById(R.id.searchDetail_tv);
				holder.linearLayout = (LinearLayout) view
						.findViewById(R.id.contentLayout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.content_tv.setText(list.get(position).getContent());
			// 判断消息是否已读
			if (list.get(position).getState().equals("0")) {
				holder.content_tv.setTextColor(Color.BLACK);
			} else {
				holder.content_tv.setTextColor(Color.GRAY);
			}
			holder.date_tv.setText(list.get(position).getPush_time());
			// Final copy for the listener. The listener is replaced on each bind, so a click on a
			// recycled row refers to the position the row now shows.
			final ViewHolder clickedHolder = holder;
			holder.linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater mLayoutInflater = LayoutInflater.from(MsgCenterActivity.this);
					mLayoutInflater.inflate(R.layout.dialog_message, null);
					// show() comes first so the dialog's window exists; setContentView then swaps
					// in dialog_message, where contentTV is looked up.
					AlertDialog ad = new AlertDialog.Builder(MsgCenterActivity.this).show();
					ad.setContentView(R.layout.dialog_message);
					TextView contentTV = (TextView) ad.findViewById(R.id.contentTV);
					contentTV.setText(list.get(position).getContent());
					// The row is greyed and the in-memory state flipped at once, so it shows as
					// read without a reload. time is read back from date_tv, which getView set to
					// this message's push_time.
					clickedHolder.content_tv.setTextColor(Color.GRAY);
					list.get(position).setState("1");
					// Each message tapped is stored as read at once; onDestroy marks the last one
					// again.
					time = clickedHolder.date_tv.getText().toString();
					updateByTime();
				}
			});
			return view;
		}
	}

	/**
	 * 缓存数据
	 */
	static class ViewHolder {
		/**
		 * Child views of one row, cached in the row's tag by getView.
		 */
		LinearLayout linearLayout;
		TextView content_tv;
		TextView date_tv;
		TextView details_tv;
	}
}
