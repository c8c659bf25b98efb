/*
 * Adapts a list of KeyAndText to a spinner and shows only each text; getItem still returns the
 * whole entry with its key. A row reuses the recycled view when one is passed and otherwise
 * inflates the platform's simple_spinner_item, whose root is the TextView cast below.
 */
package com.online.android.carshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.online.android.carshow.entity.KeyAndText;

import java.util.List;

/**
 * Spinner adapter that shows the text of each KeyAndText.
 */
public class SimpleStringAdapter extends BaseAdapter {
	private Context context;
	private List<KeyAndText> list;

	public SimpleStringAdapter(Context context, List<KeyAndText> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		((TextView) view).setText(list.get(position).getText());
		return view;
	}
}
