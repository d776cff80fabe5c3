/*
 * Builds the side menu that shows the signed-in user's avatar, nickname and cup battery level, and
 * sends each tap to another screen. The login state is the "last_login_user_id" preference, and
 * onResume copies it into userId. The header text is refreshed from preferences on every resume.
 * onActivityCreated fetches the Bluetooth adapter into the static bleAdapter, which the battery
 * row needs. If that adapter is off, the battery row asks the system to enable it.
 * onActivityResult then opens the power-detail screen only when the user agrees.
 */
package com.calsalio.bluetoothcup.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.ui.InteractActivity;
import com.calsalio.bluetoothcup.ui.LoginActivity;
import com.calsalio.bluetoothcup.ui.NewPowerDetailedActivity;
import com.calsalio.bluetoothcup.ui.SettingActivity;
import com.calsalio.bluetoothcup.ui.SlidingActivity;
import com.calsalio.bluetoothcup.ui.UserInfoActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

@TargetApi(18)
public class LeftFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ImageView homeIv,interactIv,setIv;
	private CircleRemoteImageView circleIv;
	private TextView nameTv ,powerTv;
	private RelativeLayout powerRe;
	
	private Context mContext;
	
	/**
	 * userId is cached in onResume and checked by the battery row and the interact button, while
	 * the avatar tap reads the preference again itself.
	 */
	private String userId, avater, cup_power;
	/*
	 * 蓝牙相关
	 */
	public static BluetoothAdapter bleAdapter = null;
	private BluetoothManager manager;
	/**
	 * Passed to startActivityForResult for the enable-Bluetooth request and matched in
	 * onActivityResult, so other results are ignored.
	 */
	private static final int REQUEST_CODE = 1;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container plays no part in sizing the root view.
		view = inflater.inflate(R.layout.main_left, null);
		// Kept here because onActivityCreated, which runs later, uses it to reach the Bluetooth
		// system service.
		mContext = getActivity();
		
		circleIv = (CircleRemoteImageView) view.findViewById(R.id.circleIv);
		nameTv = (TextView) view.findViewById(R.id.nameTv);
		homeIv = (ImageView) view.findViewById(R.id.homeIv);
		interactIv = (ImageView) view.findViewById(R.id.interactIv);
		setIv = (ImageView) view.findViewById(R.id.setIv);
		powerRe = (RelativeLayout) view.findViewById(R.id.powerRe);
		powerTv = (TextView) view.findViewById(R.id.powerTv);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//初始化蓝牙
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Stored in the static bleAdapter; onClick calls isEnabled on it, so this must run before
        // the battery row can be tapped.
        bleAdapter = manager.getAdapter();
        
		// Listeners are attached only after onCreateView has found every view, and all five share
		// the one onClick switch.
		homeIv.setOnClickListener(this);
		interactIv.setOnClickListener(this);
		setIv.setOnClickListener(this);
		circleIv.setOnClickListener(this);
		powerRe.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so the header catches a login, logout or profile edit made on
		// another screen.
		userId = AppPreferencesUtils.getString(this.getActivity(), "last_login_user_id");
		if(!(TextUtils.isEmpty(userId))){
			avater = AppPreferencesUtils.getString(this.getActivity(), "avater");
			// A stored avatar URL is loaded remotely; an empty one falls back to the bundled
			// default picture.
			if (!TextUtils.isEmpty(avater)){
				circleIv.setImageUrl(avater);
			}else {
				circleIv.setImageResource(R.drawable.iv_user_default);
			}
			
			nameTv.setText(AppPreferencesUtils.getString(this.getActivity(), "nickName"));
		} else {
			// Logged out: default avatar and blank name.
			circleIv.setImageResource(R.drawable.iv_user_default);
			nameTv.setText("");
		}
		cup_power = AppPreferencesUtils.getString(this.getActivity(), "cup_power");
		// The level is stored as text and shown as a percentage, so "85" is shown as 85%; a null
		// or empty value shows 0%.
		if ( cup_power != null && !cup_power.equals("") ) powerTv.setText("剩余电量" + cup_power + "%");
		else powerTv.setText("剩余电量0%");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data);  
        // Only the enable request counts here; if the user declines, RESULT_OK is not returned and
        // nothing opens.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) { // 蓝牙已开启，进入电量详情
        	Intent intent = new Intent(mContext, NewPowerDetailedActivity.class);
			startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circleIv:
			// Checks the preference directly, so a login made since the last resume already
			// counts.
			if(TextUtils.isEmpty(AppPreferencesUtils.getString(this.getActivity(), "last_login_user_id"))){
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
			}else{
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
			}
			break;
		case R.id.powerRe:
			// The battery screen needs a login, a BLE-capable phone and an enabled adapter,
			// checked in that order, with a toast for each failure.
			if(!(TextUtils.isEmpty(userId))){
				if(BluetoothCupApplication.getInstance().isBlePhone(mContext)){//如果设备支持BLE，蓝牙已开启则进入电量详情，否则先请求开启蓝牙
					if (bleAdapter.isEnabled()){
						Intent intent = new Intent(getActivity(), NewPowerDetailedActivity.class);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
					}else {
						// The system shows its own enable dialog; the answer comes back through
						// onActivityResult with REQUEST_CODE.
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);  
		                startActivityForResult(enableBtIntent, REQUEST_CODE);  
					}
				}else Toast.makeText(mContext, "对不起！暂时不支持您的设备！",Toast.LENGTH_SHORT).show();
			} else ToastUtils.showShort(getActivity(), "亲，您还没有登录哦！");
			break;
		// Casts the host activity to SlidingActivity and toggles its sliding menu.
		case R.id.homeIv:
			((SlidingActivity)getActivity()).toggle();
			break;
		case R.id.interactIv:
			// A null or empty cached userId counts as logged out, so the user is sent to login
			// instead of the interact screen.
			if(userId == null || userId.equals("")){
				Toast.makeText(getActivity(), "系统检测到您还未登录，请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
			}else{
				Intent intent = new Intent(getActivity(), InteractActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
			}
			break;
		case R.id.setIv:
			// Settings opens whether or not anyone is logged in.
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition((R.anim.my_scale_action), R.anim.my_alpha_action);//设置切换的动画
			break;
		}
	}

}
