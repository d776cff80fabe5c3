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

/**
 * Each row is a full-width left part plus a right part exactly mRightWidth pixels wide. Both are
 * sized again on every bind.
 */
public class DeviceManagerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<DeviceModel> list;
	private onRightItemClickListener mListener;
	private Context context;
	private int mRightWidth=0;
	private String curMac = null;
	
	public DeviceManagerAdapter(Context context,List<DeviceModel> list,String mac,int rightWidth){
		this.context = context;
		this.list = list;
		curMac = mac;
		this.mRightWidth = rightWidth;
		mListener = null;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Tapping the name opens ChangeCupName with the row's deviceId and cup name as the "deviceId"
	 * and "deviceName" extras. position is not used.
	 */
	public void OpenVipListener(View view,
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
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2) {
		HolderView mHolderView = null;
		if (arg1 == null) {
			arg1 = inflater.inflate(R.layout.add_device_item, null);
			mHolderView = new HolderView();
			mHolderView.item_left = (RelativeLayout) arg1
					.findViewById(R.id.item_left);
			mHolderView.item_right = (RelativeLayout) arg1
					.findViewById(R.id.item_right);
			mHolderView.radioFlagIv = (ImageView) arg1
					.findViewById(R.id.radioFlagIv);
			mHolderView.nameTv = (TextView)arg1.findViewById(R.id.nameTv);
			mHolderView.macTv = (TextView)arg1.findViewById(R.id.macTv);
			mHolderView.item_right_txt = (TextView) arg1
					.findViewById(R.id.item_right_txt);
			arg1.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) arg1.getTag();
		}
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolderView.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mHolderView.item_right.setLayoutParams(lp2);
		
		
		String cupId = "";
		String deviceId = list.get(arg0).getDeviceId();
		
		// The "cupId" preference holds comma-separated parts, and only the part before the first
		// comma is compared with the row's deviceId. If the preference is empty or unset, cupId
		// stays "".
		String info = AppPreferencesUtils.getString(context, "cupId");
		Log.i("martin", "0208--info--" + info);
		
		if (!TextUtils.isEmpty(info)) {
			String[] infoParts = info.split(",");
			cupId = infoParts[0];
		}
		
		mHolderView.nameTv.setText(list.get(arg0).getCupName());
		mHolderView.macTv.setText("mac:" + list.get(arg0).getMac());
		// deviceId is dereferenced here, so every DeviceModel must carry a non-null device id.
		if(deviceId.equals(cupId)) {
			mHolderView.radioFlagIv.setImageResource(R.drawable.radio_selected);
		}else {
			mHolderView.radioFlagIv.setImageResource(R.drawable.radio_normal);
		}
		
		Log.i("martin", "0118--"+"curMac--"+curMac+"--list.get(arg0).getMac()--"+list.get(arg0).getMac().toString());
		// The row whose MAC equals curMac hides its left part. A null or empty curMac shows the
		// left part on every row.
		if(curMac!=null&&!curMac.equals("")&&curMac.equals(list.get(arg0).getMac().toString())){
			mHolderView.item_left.setVisibility(View.GONE);
		}else{
			mHolderView.item_left.setVisibility(View.VISIBLE);
		}
		OpenVipListener(mHolderView.nameTv, list.get(arg0),
				arg0);
		// Right-part clicks are passed to the registered listener with this row's position. They
		// are ignored until setOnRightItemClickListener is called.
		mHolderView.item_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mListener != null){
					mListener.onRightItemClick(v, arg0);
				}
			}
		});
		return arg1;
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
     * Callback for taps on a row's right part. pos is the adapter position.
     */
    public interface onRightItemClickListener {  
        void onRightItemClick(View v, int pos);  
    }  
}
