/*
 * Lists found cups in a ListView, one row per CupInfoModel, showing the owner's name followed by
 * 的水杯, or the Bluetooth device address when no name is set. Each row's box is placed by its index:
 * centered when the list holds a single cup, otherwise even indices align right with a right
 * margin and odd indices keep a left margin, so rows alternate sides. Rows are recycled through a
 * HolderView stored as the view's tag.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.app.model.CupInfoModel;
import com.calsalio.bluetoothcup.R;

import java.util.ArrayList;

public class AddDeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference, not copied; getCount and getView read it on each call, so later changes
	 * by the caller appear once the list redraws.
	 */
	private ArrayList<CupInfoModel> array;
	private Context context;

	public AddDeviceAdapter(Context context, ArrayList<CupInfoModel> array) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_device_item, null);
			mHolderView = new HolderView();
			mHolderView.item_rl = (RelativeLayout) convertView
					.findViewById(R.id.item_rl);
			mHolderView.macTv = (TextView) convertView.findViewById(R.id.macTv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		CupInfoModel cupModel = array.get(position);
		setData(cupModel, mHolderView, position);
		return convertView;
	}

	private void setData(CupInfoModel mCupInfoModel, HolderView mHolderView,
			int index) {
		if (mCupInfoModel.getCupUserName() != null
				&& !mCupInfoModel.getCupUserName().equals("")) {
			mHolderView.macTv.setText(mCupInfoModel.getCupUserName() + "的水杯");
		} else {
			mHolderView.macTv.setText(mCupInfoModel.getbDevice().getAddress());
		}

		// The single-item check comes first, so with one cup, index 0 is centered rather than
		// pushed to the right.
		if (array.size() == 1) {
			RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) mHolderView.item_rl
					.getLayoutParams();
			lp_1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mHolderView.item_rl.setLayoutParams(lp_1);
		} else if (index % 2 == 0) {
			RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) mHolderView.item_rl
					.getLayoutParams();
			lp_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp_1.rightMargin = 50;
			mHolderView.item_rl.setLayoutParams(lp_1);
		} else {
			RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) mHolderView.item_rl
					.getLayoutParams();
			lp_1.leftMargin = 50;
			mHolderView.item_rl.setLayoutParams(lp_1);
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class HolderView {
		TextView macTv;
		RelativeLayout item_rl;
	}
}
