/*
 * Shows reminder entries with their time, repeat days, title and a clock icon marking them active
 * or inactive, and forwards taps on the clock to the owning Handler. getView decodes the
 * remindWeeks bit mask into day names and expands the compact remindTime digits into a clock time.
 * ButtonListener posts the tapped NotificationModel as message 1 when it is active and as message
 * 2 otherwise, and leaves any follow-up to the receiver.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.app.model.NotificationModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;

import java.util.List;

public class NotificationManualAdapter extends BaseAdapter {
	private List<NotificationModel> list;
	private LayoutInflater inflater;
	/**
	 * Shared by all getView calls and replaced on each one, so it only ever holds the holder of
	 * the row being bound.
	 */
	private HolderView mHolderView = null;
	private Context context;
	private CupBiz cupbiz;
	private Handler mHandler;
	private boolean flag1 = false;
	private boolean flag2 = false;
	private boolean flag3 = false;
	private boolean flag4 = false;
	private boolean flag5 = false;
	private boolean flag6 = false;
	private boolean flag7 = false;
	private int mHour;
	private int mMinute;
	public NotificationManualAdapter(Context context, List<NotificationModel> list,
			CupBiz cupbiz, Handler mHandler) {
		this.list = list;
		this.context = context;
		this.cupbiz = cupbiz;
		this.mHandler = mHandler;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_item, null);
			mHolderView = new HolderView();
			mHolderView.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			mHolderView.dayOfWeekTv = (TextView) convertView.findViewById(R.id.dayOfWeekTv);
			mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			mHolderView.clockIv = (ImageView) convertView.findViewById(R.id.clockIv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		String remindId = list.get(position).getRemindId();
		// remindWeeks must be a decimal integer string, or parseInt throws NumberFormatException.
		int remindweeks = Integer.parseInt(list.get(position).getRemindWeeks());
		String timeStr = list.get(position).getRemindTime();
		String title = list.get(position).getTitle();
		String active = list.get(position).getActive();
		// Only "0" draws the grey clock; any other value draws the green one.
		if (active.equals("0")) {
			mHolderView.clockIv.setImageResource(R.drawable.iv_clock_darkgrey);
		} else {
			mHolderView.clockIv.setImageResource(R.drawable.iv_clock_green);
		}
		mHolderView.nameTv.setText(title);
		String dayOfWeek = "";
		// Lowest bit is Sunday, bit 6 is Monday
		String remindweek7 = Integer.toBinaryString(remindweeks & 1);
		// Each of the seven low bits is isolated with a shift and a mask, giving "1" or "0": for
		// example, 65 (binary 1000001) sets Monday and Sunday and shows "周一  周日".
		String remindweek6 = Integer.toBinaryString((remindweeks >> 1) & 1);
		String remindweek5 = Integer.toBinaryString((remindweeks >> 2) & 1);
		String remindweek4 = Integer.toBinaryString((remindweeks >> 3) & 1);
		String remindweek3 = Integer.toBinaryString((remindweeks >> 4) & 1);
		String remindweek2 = Integer.toBinaryString((remindweeks >> 5) & 1);
		String remindweek1 = Integer.toBinaryString((remindweeks >> 6) & 1);
		// Days are appended from Monday to Sunday, with trailing spaces after every day except
		// Sunday.
		if (remindweek1.equals("1")) {
			dayOfWeek = dayOfWeek + "周一  ";
		}
		if (remindweek2.equals("1")) {
			dayOfWeek = dayOfWeek + "周二   ";
		}
		if (remindweek3.equals("1")) {
			dayOfWeek = dayOfWeek + "周三   ";
		}
		if (remindweek4.equals("1")) {
			dayOfWeek = dayOfWeek + "周四   ";
		}
		if (remindweek5.equals("1")) {
			dayOfWeek = dayOfWeek + "周五   ";
		}
		if (remindweek6.equals("1")) {
			dayOfWeek = dayOfWeek + "周六   ";
		}
		if (remindweek7.equals("1")) {
			dayOfWeek = dayOfWeek + "周日";
		}

		mHolderView.dayOfWeekTv.setText(dayOfWeek);
		// remindTime holds hour and minute digits without leading zeros: "1045" shows 10:45, "930"
		// shows 9:30, "30" shows 00:30 and "5" shows 00:05, while any other length leaves timeTv
		// unchanged.
		if (timeStr.length() == 4) {
			mHolderView.timeTv.setText(timeStr.substring(0, 2) + ":"
					+ timeStr.substring(2, 4));
		} else if (timeStr.length() == 3) {
			mHolderView.timeTv.setText(timeStr.substring(0, 1) + ":"
					+ timeStr.substring(1, 3));
		} else if (timeStr.length() == 2) {
			mHolderView.timeTv.setText("00:"+timeStr);
		} else if (timeStr.length() == 1) {
			mHolderView.timeTv.setText("00:0"+timeStr);
		}

		// The remind id is carried on the icon's tag for code that reads it back from the view.
		mHolderView.clockIv.setTag(remindId);
		// Binding a fresh listener each time keeps a recycled icon pointing at its current
		// position.
		mHolderView.clockIv.setOnClickListener(new ButtonListener(position));
		return convertView;
	}

	static class HolderView {
		TextView timeTv;
		TextView dayOfWeekTv;
		TextView nameTv;
		ImageView clockIv;
	}

	class ButtonListener implements View.OnClickListener {
		private int position;
		
		ButtonListener(int pos) {
			position = pos;
		}
		
		public void onClick(View v) {
			final NotificationModel model =list.get(position);
			// Any active value other than "1", including "0", sends what 2, and the model travels
			// along as msg.obj in both cases.
			if (model.getActive().equals("1")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = model;
				mHandler.sendMessage(msg);
			}
		}
	}
	


}
