/*
 * Supplies the wheel's rows as centred black TextViews of text size 20 with 10 dp padding above
 * and below, one per string, plus blank rows of the same look past either end, so every row shares
 * one height.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.app.ui.widget.wheel.adapter.WheelViewAdapter;
import com.calsalio.bluetoothcup.utils.Utils;

import java.util.ArrayList;

/**
 * Wheel adapter over a list of strings: row i shows list.get(i).
 */
public class DialogAdapter implements WheelViewAdapter {
	private Context context;
	private ArrayList<String> list;

	public DialogAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		// The list is read live rather than copied, so changing it outside changes the wheel
		// without any notice.
		return list.size();
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView tv = textView(cachedView);
		tv.setText(list.get(index));
		return tv;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView tv = textView(cachedView);
		// Empty text still measures one line with the same padding, so blank rows are as tall as
		// filled ones.
		tv.setText("");
		return tv;
	}

	private TextView textView(View cachedView) {
		// Any cached view is a TextView made here, so it is reused and only its text changes.
		if (cachedView instanceof TextView) return (TextView) cachedView;
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		int pad = Utils.dip2px(context, 10);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	// The lists never change, so there is nothing to notify.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
