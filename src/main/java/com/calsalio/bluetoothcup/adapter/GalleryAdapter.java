/*
 * Builds one bar per DrinkModel, with the bar's height set by drink amount against planned amount
 * and a day label below it. The label colour shows whether there was any drinking, and white
 * overrides it for the selected day.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalio.app.model.DrinkModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.Utils;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private Context mContext;
	private List<DrinkModel> list;
	private LayoutInflater mInflater ;
	public GalleryAdapter(Context context, List<DrinkModel> list) {
		this.mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no view state carries over
		// between positions.
		View itemView = mInflater.inflate(R.layout.power_used_item, null);
		TextView used_power_height = (TextView) itemView.findViewById(R.id.used_power_height);
		TextView dateTv = (TextView) itemView.findViewById(R.id.dateTv);
		int height = 0;
		String drinkTime = list.get(position).getDrinkTime();
		// Both amounts arrive as strings and must parse as integers.
		int drinkAmount = Integer.valueOf(list.get(position).getDrinkAmount());
		int planDrinkAmount = Integer.valueOf(list.get(position).getPlanDrinkAmount());
		// A zero amount gives a zero-height bar.
		if (drinkAmount == 0) {
			height = 0;
			//没喝水的时候改颜色
			dateTv
					.setTextColor(mContext.getResources().getColor(R.color.shuizhu_date_n));
		} else {
			dateTv
			.setTextColor(mContext.getResources().getColor(R.color.shuizhu_date_y));
			// The full bar is 90 dp in pixels, scaled by the share of the plan: if that gives 180
			// px, then 600 of 1200 yields 90 px, and amounts above the plan exceed the full
			// height.
			height = (int) (((float) drinkAmount / planDrinkAmount) * Utils.dip2px(mContext, 90.0F));
		}
		used_power_height.getLayoutParams().height = height;
		// Shows only characters 8 and 9 of the drink time, so drinkTime needs at least 10
		// characters.
		dateTv.setText(drinkTime.substring(8, 10));
		// Runs after the amount-based colour, so a selected day always ends up with white text.
		if (list.get(position).isSelectedStatus()) {
			dateTv.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		return itemView;
	}
}
