/*
 * Lists the seven weekday labels, Monday first, marking a row with a check image when the caller's
 * selectedList holds 1 at the same index; rows are recycled through a HolderView tag.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.bluetoothcup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：重复频率
 * 
 */
public class RepeatAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	private List<String> list = new ArrayList<String>();
	
	/**
	 * Caller-owned flags, one per weekday in list order; it needs at least seven entries and no
	 * nulls, since getView reads it at each position and unboxes the value.
	 */
	private List<Integer> selectedList;
	
	
	public RepeatAdapter(Context context, List<Integer> selectedList) {
		
		this.context = context;
		this.selectedList = selectedList;
		
		inflater = LayoutInflater.from(context);
		
		// This order fixes the index mapping: position 0 is Monday and 6 is Sunday, matching
		// selectedList.
		list.add("周一");
		list.add("周二");
		list.add("周三");
		list.add("周四");
		list.add("周五");
		list.add("周六");
		list.add("周日");
		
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.repeat_item, null);
			mHolderView = new HolderView();
			mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			mHolderView.selectedIv = (ImageView) convertView.findViewById(R.id.selectedIv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		
		// Unboxes the Integer and compares it with 1; 0 or any other value hides the check, and
		// setting visibility in both branches keeps a recycled row from carrying an old mark.
		if (selectedList.get(position) == 1) {
			mHolderView.selectedIv.setVisibility(View.VISIBLE);
		} else {
			mHolderView.selectedIv.setVisibility(View.GONE);
		}
		
		mHolderView.nameTv.setText(list.get(position));
		return convertView;
	}
	
	static class HolderView {
		TextView nameTv;
		ImageView selectedIv;
	}

}
