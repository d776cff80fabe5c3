/*
 * Finds one stored cup over Bluetooth LE and shows its battery, water and temperature readings.
 * onCreate reads the saved cup record, rebuilds its MAC with colons, registers this activity as
 * the manager's scan listener and starts a scan. RFstarBLEManageListener picks the matching device
 * and creates the shared CubicBLEDevice, wired to this activity's receiver and handler. On the
 * first services-discovered broadcast after a scan, a delayed task sends the monitor request, and
 * MyHandler decodes the reply into the views. onResume and onDestroy disconnect and drop the
 * shared device, so each resume starts without a connection.
 */
package com.calsalio.bluetoothcup.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.ble.manager.AppManager;
import com.calsalio.ble.manager.BLEDevice;
import com.calsalio.ble.manager.CubicBLEDevice;
import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.utils.TypeConversion;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;
import com.calsalio.bluetoothcup.widget.PowerCycleView;

import java.lang.ref.WeakReference;

public class PowerDetailedActivity extends BaseActivity 
	implements View.OnClickListener, AppManager.RFStarManageListener, BLEDevice.RFStarBLEBroadcastReceiver{
	private ImageView backIv;
	private PowerCycleView circleIv;
	private TextView powerTv, waterTv;
	/**
	 * cupId, mac and cupName come from the comma-separated "cupId" preference; if that preference
	 * is empty, mac stays null and no scanned address can match it.
	 */
	private String cupId, cupName, userId, mac;
	/**
	 * Last decoded monitor values; only power is also written to preferences.
	 */
	private int power, water, waterTemp;
	private RelativeLayout promptRe;
	private TextView promptTv;
	private Context mContext;//上下文
	private MyHandler mHandler;
	/**
	 * 蓝牙对象，包含设备名字，mac地址等信息
	 */
	private BluetoothDevice bluetoothDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = BluetoothCupApplication.getInstance();
		setContentView(R.layout.power_detailed);
		backIv = (ImageView) findViewById(R.id.backIv);
		circleIv = (PowerCycleView) findViewById(R.id.circleIv);
		powerTv = (TextView) findViewById(R.id.powerTv);
		waterTv = (TextView) findViewById(R.id.waterTv);
		promptRe = (RelativeLayout) findViewById(R.id.promptRe);
		promptTv = (TextView) findViewById(R.id.promptTv);
		backIv.setOnClickListener(this);
		promptRe.setOnClickListener(this);
		circleIv.setDrawPercent(0);
		circleIv.setNum("00");
		mContext = this;
		mHandler = new MyHandler(this);
		// The stored value is split as id, 12 hex digits and name; for example parts[1]
		// "A1B2C3D4E5F6" becomes "a1:b2:c3:d4:e5:f6", lower-cased to compare with
		// device.getAddress().toLowerCase() in the scan callback.
		String info = AppPreferencesUtils.getString(mContext, "cupId");
		if (!TextUtils.isEmpty(info)) {
			String[] parts = info.split(",");
			cupId = parts[0];
			mac = parts[1].toLowerCase();
			mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":"
					+ mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":"
					+ mac.substring(8, 10) + ":" + mac.substring(10, 12);
			cupName = parts[2];
		}
		
		// 这行不能少
		app.manager.clearListener();
		app.manager.setRFstarBLEManagerListener(this);
		
		// 扫描蓝牙设备
		scanBlue();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 这3行代码不能少
		app.manager.setRFstarBLEManagerListener(this);
		// Any device object still held by the shared manager gets this activity as its broadcast
		// receiver, is disconnected and is dropped, so a later match builds a fresh
		// CubicBLEDevice.
		if(app.manager.cubicBLEDevice != null){
			app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
			app.manager.cubicBLEDevice.disconnectedDevice();
			app.manager.cubicBLEDevice = null;
		}
		// Clears pending messages, including a monitor request still waiting in its 2000 ms delay,
		// so they cannot act on the device just discarded.
		mHandler.removeCallbacksAndMessages(null);
		// The cup this screen found before is looked for again.
		if (bluetoothDevice != null) {
			scanBlue();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("DetailedDestory", "destory");
		// Cancels queued handler work before the shared device and its BluetoothDevice are cleared
		// from the manager.
		mHandler.removeCallbacksAndMessages(null);
		if (app.manager.cubicBLEDevice != null) {
			app.manager.cubicBLEDevice.disconnectedDevice();
			Log.e("DetailedDestory", "解除OK！");
			app.manager.cubicBLEDevice = null;
			app.manager.bluetoothDevice = null;
		}
	}
	
	/**
	 * 显示加载框
	 */
	@Override
	protected void showDialog() {
		// The dialog is created on first use and kept in mShowDialog, so later scans reuse the
		// same instance.
		if (mShowDialog == null) {
			mShowDialog = CustomProgressDialog.createDialog(this);
			mShowDialog.show();
		}
		mShowDialog.show();
	}

	/**
	 * 隐藏加载框
	 */
	@Override
	public void hideDialog() {
		if (mShowDialog != null && mShowDialog.isShowing()) {
			mShowDialog.dismiss();
		}
	}
	
	/**
	 * 扫描蓝牙设备
	 */
	private void scanBlue() {
		// Resetting bluetoothDevice lets RFstarBLEManageStopScan report a miss when no match
		// arrives. Resetting isFirstTime lets the next services discovery send the monitor request
		// again.
		bluetoothDevice = null;
		isFirstTime = true;
		// 显示扫描蓝牙加载转圈的动画
		showDialog();
		// 开始扫描蓝牙设备
		app.manager.startScanBluetoothDevice();
		// 如果蓝牙未开启，则请求开启
		app.manager.isEnabled(mContext);
	}
	
	/**
	 *  用户点击事件处理函数
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.backIv:
	         finish();
	         break;
	    case R.id.promptRe:
	    	Intent intent = new Intent(this, DevicesManagerActivity.class);
			startActivity(intent);
			break;
	    default:
			break;
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 点击手机上的返回键，返回上一层布局
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first back press, with repeat count 0, finishes with the fade and scale
			// animation; held repeats and other keys go to the base class.
			finish();
			overridePendingTransition(R.anim.finish_alpha_action, R.anim.finish_scale_action);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onReceive(Context context, Intent intent, String address,
			String uuid) {

		String action = intent.getAction();
		// Every broadcast is passed to connectedOrDis with its action before the action checks
		// below.
		connectedOrDis(action);// 蓝牙连接状态发送改变

		//连接成功
		if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
			Log.d("_TAG", "连接成功");
			Log.i("martin", "0121--onReceive 连接成功--");
			
			//连接失败
		} else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
			Log.i("martin", "0121--onReceive 连接失败--");
			Log.d("_TAG", "连接失败");
			
			//发现服务并初始化成功
		} else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			Log.i("martin", "0121--onReceive 服务建立初始化成功--");
			// Only the first service discovery after a scan starts sends the monitor request. Later
			// discoveries do nothing. The 2000 ms delay runs before notification is enabled and
			// the request is sent.
			if (isFirstTime) {
				isFirstTime = false;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The task reads app.manager.cubicBLEDevice when it runs, not when it is
						// posted.
						app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4",
								true);
						app.manager.cubicBLEDevice.sendData(new CupProtocol.MonitorState());
					}
				}, 2000);

			}
		}
	}
	
	/**
	 * Shared flag: scanBlue sets it, and the services-discovered branch of onReceive clears it.
	 */
	private boolean isFirstTime = true;
	/**
	 * Holds the activity weakly; if the activity has been collected, a queued message is dropped
	 * without touching the views.
	 */
	class MyHandler extends Handler {

		private WeakReference<PowerDetailedActivity> mActivity;

		public MyHandler(PowerDetailedActivity activity) {
			mActivity = new WeakReference<PowerDetailedActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final PowerDetailedActivity activity = mActivity
					.get();
			if (activity == null) {
				return;
			}

			// 只有蓝牙业务消息携带Bundle，其他消息的obj为字符串或异常
			Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;
			// 加载圈消失
			activity.hideDialog();
			int data_len = 0;
			byte[] recData = null;
			
			// Code 2 carries a Bundle with BIZCODE and dataKey. Codes 6 and 7 send a DeleteData
			// command. Codes 3, 4, 5 and 9001 to 9003 show fixed toasts. 9000 shows msg.obj as
			// text, and 9004 expects an Exception in msg.obj.
			switch (msg.what) {
			case 2:
				Log.i ("martin", "0121--MyHandler 02 蓝牙业务成功--");
				ToastUtils.showShort(mContext, "蓝牙业务成功！");
	
				short bizcode = bundle.getShort("BIZCODE"); // 获取Key对应的Value
				switch (bizcode) {
				case 51: // 0033
					Log.i("martin", "0121--MyHandler 02 --0033--水杯监控成功--");
					recData = bundle.getByteArray("dataKey"); // 获取Key对应的Value
					if (recData != null) {
						data_len = recData.length;
						Log.i("martin", "0121--MyHandler 02 --0033--获取到水杯监控数据--recData--"
								+ data_len + "--recData[0]--" + recData[0]
								+ "--recData[1]--" + recData[1] + "--recData[2]--"
								+ recData[2] + "--recData[3]--" + recData[3]);
						// Byte 0 is a signed power value, and bytes 1 and 2 become water via
						// TypeConversion.bytes2Intger. Byte 3 is read unsigned minus 100. For
						// example, 0xB4 is 180 and gives 80, so the arc is 80*270/100 = 216.
						// Integer division truncates, so 45 gives 121.
						power = recData[0];
						water = TypeConversion.bytes2Intger(new byte[] { recData[1], recData[2] });
						waterTemp = (recData[3] & 0xff) - 100;
						circleIv.setNum(String.valueOf(waterTemp));
						circleIv.setDrawPercent(waterTemp * 270 / 100);
						powerTv.setText(String.valueOf(power));
						waterTv.setText(String.valueOf(water));
						// The saved power is reset to an empty string in RFstarBLEManageStopScan
						// when no device is found.
						AppPreferencesUtils.putString(mContext, "cup_power", String.valueOf(power));
					} else {
						Toast.makeText(mContext, "没有水杯监控的数据！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 53:// 0035
					Log.i("martin", "0116--MyHandler 02 --0035--删除数据成功--");
					break;
				}
				break;
			case 6:
				Log.i("martin", "0116--MyHandler 06  饮水数据上传成功  发送删除数据指令--");
				// Both upload outcomes re-enable notification on ffe0/ffe4 before sending
				// DeleteData: flag 1 after a successful upload (code 6), flag 0 after a failure
				// (code 7).
				app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true); // 接收通知
				app.manager.cubicBLEDevice.sendData(new CupProtocol.DeleteData((byte) 1));
				break;
			case 7:
				Log.i("martin", "0116--MyHandler 07饮水数据上传失败--");
				app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true); // 接收通知
				app.manager.cubicBLEDevice.sendData(new CupProtocol.DeleteData((byte) 0));
				break;
			case 3:
				Toast.makeText(mContext, "查询失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 5:
				Log.i("martin", "0116--MyHandler 05 请求数据失败，请稍后重试--");
				Toast.makeText(mContext, "请求数据失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Log.i("martin", "0116--MyHandler 04 获取设备绑定关系失败，请稍后重试--");
				Toast.makeText(mContext, "获取设备绑定关系失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 9000:
				ToastUtils.showShort(mContext, msg.obj.toString());
				break;
			case 9001:
				ToastUtils.showShort(mContext,
						PowerDetailedActivity.this.getString(R.string.network_instability));
				break;
			case 9002:
				ToastUtils.showShort(mContext,
						PowerDetailedActivity.this.getString(R.string.network_timeout));
				break;
			case 9003:
				ToastUtils.showShort(mContext ,
						PowerDetailedActivity.this.getString(R.string.server_not_response));
				break;
			case 9004:
				Exception ex = (Exception) msg.obj;
				ToastUtils.showShort(mContext, ex.getMessage());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 扫描到设备后的回调函数，找到指定水杯后创建设备连接
	 */
	@Override
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		Log.i("martin", "0121--RFstarBLEManageListener--device.getName()--" + device.getName());
		try {
			// A device matches only if its name starts with "het-", is longer than 10 characters,
			// has "20" as its second-to-last dash-separated part and has an address equal to mac.
			// For example, "het-abc-20-01" splits into [het, abc, 20, 01]. A null name or one
			// shorter than 4 characters throws, and the catch below logs it.
			if( (device.getName().substring(0, 4).equals("het-")) && (device.getName().length() > 10) )
			{
				String[] nameParts = device.getName().split("-");
	    		if (nameParts[nameParts.length - 2].equals("20") && 
	    				device.getAddress().toLowerCase().equals(mac)) {
	    			Log.i("martin", "0121--RFstarBLEManageListener--搜索到了要找的设备--");
	            	bluetoothDevice = device;
	                app.manager.stopScanBluetoothDevice();
	                // 停止扫描后，创建设备连接
	                Log.e("ssss", "2222");
	                // After a match the scan stops, and the manager holds the device and a new
	                // CubicBLEDevice. Its broadcasts reach onReceive and its result messages reach
	                // mHandler.
	                app.manager.bluetoothDevice = bluetoothDevice;
                    app.manager.cubicBLEDevice = new CubicBLEDevice(
                            app.getApplicationContext(),
                            bluetoothDevice);
                    app.manager.cubicBLEDevice
                            .setBLEBroadcastDelegate(this);
                    app.manager.cubicBLEDevice.setSourceHandler(mHandler);
                    Log.i("new cubicBLEDevice", app.manager.cubicBLEDevice.getClass().hashCode() + "");
	            }
	        }
		} catch (Exception e) {
		    e.printStackTrace();  
		    System.out.println(e.toString());
		} 
	}

	/**
	 * 开始扫描
	 */
	@Override
	public void RFstarBLEManageStartScan() {
		Log.i("martin", "0121--RFstarBLEManageStartScan--");
	}
	
	/**
	 * 扫描结束后的回调函数
	 */
	@Override
	public void RFstarBLEManageStopScan() {
		Log.i("martin", "0121--RFstarBLEManageStopScan--");
		// This reports a miss only when the scan ended without a match. After a match the dialog
		// stays up until MyHandler receives a message.
		if(bluetoothDevice == null) {
			Toast.makeText(mContext, "未搜索到指定设备", Toast.LENGTH_LONG).show();
			AppPreferencesUtils.putString(mContext, "cup_power", "");
			hideDialog();
		}
	}
}
