/*
 * Lists HealthModel records as rows showing drink amount in ml, number of drinks, test time
 * converted by TimeUtils to the user's time zone, and score. Rows are reused through HolderView.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalio.app.model.HealthModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.TimeUtils;

import java.util.List;

public class HealthHistoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HealthModel> list;

	/**
	 * Leaves list unset; only the two-argument constructor supplies the rows that getCount and
	 * getView read.
	 */
	public HealthHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public HealthHistoryAdapter(Context context, List<HealthModel> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView;
		// Rows are inflated once and later recovered from the view tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.health_item, null);
			mHolderView = new HolderView();
			mHolderView.drinkAmountTv = (TextView) convertView
					.findViewById(R.id.drinkAmountTv);
			mHolderView.drinkTimesTv = (TextView) convertView
					.findViewById(R.id.drinkTimesTv);
			mHolderView.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			mHolderView.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		String testTimeStr = list.get(position).getTestTime();
		// All four texts are set inside the try, after the time conversion, so a time that fails
		// to convert leaves every text in the row as it was, including text from a recycled row.
		try {
			String userTime = TimeUtils.getUserZoneDateTimeString(testTimeStr);
			mHolderView.drinkAmountTv.setText("喝水量："
					+ list.get(position).getDrinkAmount() + "ml");
			mHolderView.drinkTimesTv.setText("喝水次数："
					+ list.get(position).getDrinkTimes() + "次");
			mHolderView.timeTv.setText("时间：" + userTime);
			mHolderView.scoreTv.setText(list.get(position).getScore() + "分");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class HolderView {
		TextView drinkAmountTv;
		TextView drinkTimesTv;
		TextView timeTv;
		TextView scoreTv;
	}
}
