/*
 * Lists the user's cups as two-part rows. A left panel fills the row with the cup name, MAC
 * address and a radio mark; a right panel has a fixed width given by the caller. The radio mark is
 * selected for the device whose id matches the first comma-separated field of the saved "cupId"
 * preference. The row whose MAC equals the MAC given at construction hides its left panel. Tapping
 * a name opens ChangeCupName with the device id and name, and tapping the right panel reports the
 * row position to an optional onRightItemClickListener.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.app.model.DeviceModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.ui.ChangeCupName;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<DeviceModel> list;
	private onRightItemClickListener mListener;
	private Context context;
	/**
	 * Width given to each row's right panel. The layout params are rebuilt on every bind, so
	 * recycled rows keep this width.
	 */
	private int mRightWidth=0;
	/**
	 * MAC of the row whose left panel is hidden; null or empty means no row is hidden.
	 */
	private String curMac = null;
	
	public DeviceManagerAdapter(Context context,List<DeviceModel> list,String mac,int rightWidth){
		this.context = context;
		this.list = list;
		curMac = mac;
		this.mRightWidth = rightWidth;
		mListener = null;
		inflater = LayoutInflater.from(context);
	}
	
	public void setNameClickListener(View view,
			final DeviceModel listItem,final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChangeCupName.class);
				intent.putExtra("deviceId", listItem.getDeviceId());
				intent.putExtra("deviceName", listItem.getCupName());
				context.startActivity(intent);
			}
		});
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView mHolderView = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_device_item, null);
			mHolderView = new HolderView();
			mHolderView.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			mHolderView.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			mHolderView.radioFlagIv = (ImageView) convertView
					.findViewById(R.id.radioFlagIv);
			mHolderView.nameTv = (TextView)convertView.findViewById(R.id.nameTv);
			mHolderView.macTv = (TextView)convertView.findViewById(R.id.macTv);
			mHolderView.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolderView.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolderView.item_right.setLayoutParams(lp2);
		
		
		String cupId = "";
		String deviceId = list.get(position).getDeviceId();
		
		// The preference is read on every bind, so a changed selection shows as soon as the list
		// redraws. Only the part before the first comma is compared: a stored "7,abc" gives cupId
		// "7". An unset value leaves cupId as the empty string.
		String info = AppPreferencesUtils.getString(context, "cupId");
		Log.i("martin", "0208--info--" + info);
		
		if (!TextUtils.isEmpty(info)) {
			String[] infoParts = info.split(",");
			cupId = infoParts[0];
		}
		
		mHolderView.nameTv.setText(list.get(position).getCupName());
		mHolderView.macTv.setText("mac:" + list.get(position).getMac());
		if(deviceId.equals(cupId)) {
			mHolderView.radioFlagIv.setImageResource(R.drawable.radio_selected);
		}else {
			mHolderView.radioFlagIv.setImageResource(R.drawable.radio_normal);
		}
		
		Log.i("martin", "0118--"+"curMac--"+curMac+"--list.get(arg0).getMac()--"+list.get(position).getMac().toString());
		if(curMac!=null&&!curMac.equals("")&&curMac.equals(list.get(position).getMac().toString())){
			mHolderView.item_left.setVisibility(View.GONE);
		}else{
			mHolderView.item_left.setVisibility(View.VISIBLE);
		}
		setNameClickListener(mHolderView.nameTv, list.get(position),
				position);
		// The listener captures this row's position. A null mListener turns the tap into a no-op,
		// so setOnRightItemClickListener may be called after the list is shown.
		mHolderView.item_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mListener != null){
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
	static class HolderView{
		TextView nameTv;
		TextView macTv;
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView item_right_txt;
		ImageView radioFlagIv;
	}
	//设置监听器  
    public void setOnRightItemClickListener(onRightItemClickListener listener)  
    {  
        mListener = listener;  
    }  
    /**
     * Callback for taps on a row's right panel; it receives the tapped view and the row position.
     */
    public interface onRightItemClickListener {  
        void onRightItemClick(View v, int pos);  
    }  
}
