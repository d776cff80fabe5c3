/*
 * Builds each tick afresh as a 10 by 30 dp cell with a 2 dp bar centred horizontally; convertView
 * is never reused, so scrolling always creates new views.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.calsalio.bluetoothcup.utils.Utils;

import java.util.List;

/**
 * Ruler for the plan Gallery: item i is a tick heights.get(i) dp tall, standing for i*10+200 ml.
 */
public class PlanGalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<Integer> list;

	public PlanGalleryAdapter(Context context, List<Integer> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the tick height, not the amount; the amount comes from the position, so position
		// 30 stands for 30 * 10 + 200 = 500 ml.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int height = list.get(position);
		LinearLayout item = new LinearLayout(mContext);
		item.setGravity(Gravity.CENTER_HORIZONTAL);
		item.setLayoutParams(new Gallery.LayoutParams(Utils.dip2px(mContext, 10), Utils.dip2px(mContext, 30)));
		View tick = new View(mContext);
		// Long ticks (every 100 ml) are darker.
		tick.setBackgroundColor(height > 20 ? 0xFF555555 : 0xFFAAAAAA);
		// The cell is 30 dp tall, so tick heights up to 30 fit inside it.
		item.addView(tick, Utils.dip2px(mContext, 2), Utils.dip2px(mContext, height));
		return item;
	}
}
