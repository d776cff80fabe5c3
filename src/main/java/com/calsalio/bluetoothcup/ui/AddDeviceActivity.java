/*
 * Scans for nearby cups over Bluetooth LE, keeps only devices whose advertised name matches the
 * cup pattern, asks the server about their MACs, and lists them for the user to pick. Tapping a
 * row creates a CubicBLEDevice for that cup; once its GATT services are discovered, the activity
 * enables notifications and sends a bind command. When the cup answers with business code 50, the
 * link is dropped and the binding is registered with the server, after which NamingActivity opens.
 * Worker threads report outcomes only as integer codes posted through sendException to
 * BindHandler, which updates the UI on the main thread. The isCanBack flag, the scan map and the
 * shared app.manager.cubicBLEDevice tie the stages together.
 */
package com.calsalio.bluetoothcup.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.app.model.CupInfoModel;
import com.calsalio.ble.manager.AppManager;
import com.calsalio.ble.manager.BLEDevice;
import com.calsalio.ble.manager.CubicBLEDevice;
import com.calsalio.ble.manager.CupProtocol;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.AddDeviceAdapter;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.biz.BindFridgeBiz;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AddDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AppManager.RFStarManageListener,
		BLEDevice.RFStarBLEBroadcastReceiver {


	/**
	 * Rows shown by the list adapter. Handler message 5 appends to it and nothing here clears it;
	 * row position indexes it in onItemClick.
	 */
	private ArrayList<CupInfoModel> arrayNameSource = new ArrayList<CupInfoModel>();
	/**
	 * Matched devices keyed by MAC in lowercase without colons, for example "aabbccddeeff".
	 * Message 5 joins these keys against the server results in scanResMap.
	 */
	private HashMap<String, BluetoothDevice> mapScanSource;
	public static BluetoothAdapter bleAdapter = null; // 主控--蓝牙适配器对象
	private AddDeviceAdapter adapter; // AddDeviceAdapter 适配器
	/**
	 * Set to false while a scan or bind is in progress. The back key and the back button show a
	 * toast instead of leaving until the scan stops or a bind succeeds or fails.
	 */
	private boolean isCanBack = true;

	private BluetoothManager manager;
	private Context mContext;
	/**
	 * MAC of the cup chosen for binding, in the same lowercase colon-free form as the scan map
	 * keys.
	 */
	private String curMac;
	private Animation animation;

	private ImageView backIv;
	private Button scanBtn;
	private ListView addList;

	// 界面组件
	private RelativeLayout search_rl, search_tv_rl, bingding_rl, all_rl;
	private TextView tv_nodevice, bind_mac_tv, head_tv, settingTv_t,call_phone_tv_t;
	private Button tryAginBtn_t;
	private ImageView bind_circle_iv, call_phone_iv_t;
	private LinearLayout searchFalseRe, searchingFalseRe;
	private ScrollView searchFail_sv;

	private BindHandler mHandler;
	private Resources mResources;
	private BindFridgeBiz mBindFridgeBiz;
	private BluetoothDevice mBluetoothDevice;
	private CupBiz cupbiz;
	/**
	 * Comma-terminated list of matched MACs sent to the server lookup. It is only ever appended
	 * to.
	 */
	private String allMac = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);

		mContext = this;

		// 断开已有的设备连接
		if (app.manager.cubicBLEDevice != null) {
			app.manager.cubicBLEDevice.disconnectedDevice();
			app.manager.cubicBLEDevice = null;
		}
		mResources = getResources();
		mHandler = new BindHandler(this);
		mBindFridgeBiz = new BindFridgeBiz(this);
		cupbiz = new CupBiz(mContext);
		initView();
	}

	private void initView() {

		backIv = (ImageView) findViewById(R.id.backIv);

		scanBtn = (Button) findViewById(R.id.scanBtn);
		addList = (ListView) findViewById(R.id.addList);

		search_rl = (RelativeLayout) findViewById(R.id.search_rl);
		search_tv_rl = (RelativeLayout) findViewById(R.id.search_tv_rl);
		tv_nodevice = (TextView) findViewById(R.id.tv_nodevice);
		bingding_rl = (RelativeLayout) findViewById(R.id.bingding_rl);
		bind_circle_iv = (ImageView) findViewById(R.id.bind_circle_iv);
		bind_mac_tv = (TextView) findViewById(R.id.bind_mac_tv);
		tv_nodevice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		all_rl = (RelativeLayout) findViewById(R.id.all_rl);
		head_tv = (TextView) findViewById(R.id.head_tv);
		searchingFalseRe = (LinearLayout) findViewById(R.id.searchingFalseRe);
		searchFail_sv = (ScrollView) findViewById(R.id.searchFail_sv);

		settingTv_t = (TextView) findViewById(R.id.settingTv_t);
		tryAginBtn_t = (Button) findViewById(R.id.tryAginBtn_t);

		call_phone_iv_t = (ImageView) findViewById(R.id.call_phone_iv_t);
		call_phone_tv_t = (TextView) findViewById(R.id.call_phone_tv_t);

		animation = AnimationUtils.loadAnimation(this, R.anim.lock_round);

		// Registered before startScan so the start and stop callbacks reach this activity.
		app.manager.setRFstarBLEManagerListener(this);

		mapScanSource = new HashMap<String, BluetoothDevice>();
		adapter = new AddDeviceAdapter(this, arrayNameSource);
		addList.setAdapter(adapter);
		addList.setOnItemClickListener(this);

		backIv.setOnClickListener(this);
		scanBtn.setOnClickListener(this);
		tv_nodevice.setOnClickListener(this);
		scanBtn.setVisibility(View.GONE);

		settingTv_t.setOnClickListener(this);
		tryAginBtn_t.setOnClickListener(this);

		call_phone_iv_t.setOnClickListener(this);
		call_phone_tv_t.setOnClickListener(this);

		// Scanning starts only after the adapter, the listeners and the manager callback are
		// wired, because the scan callbacks write into these fields.
		startScan();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// 重新扫描数据
	public void startScan() {
		// A cubic device usually exists only after a row tap, so on the first scan this is
		// skipped; onCreate has already cleared any earlier device.
		if (app.manager.cubicBLEDevice != null) {
			app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
		}
		// Clears the previous matches so a rescan does not list stale devices.
		mapScanSource.clear();
		app.manager.startScanBluetoothDevice();
		// Blocks leaving the screen until RFstarBLEManageStopScan sets the flag back to true.
		isCanBack = false;
		app.manager.isEnabled(this);
		showInitUI();
	}

	/**
	 * 捕获按钮事件 需要重写这个方法 处理 按钮事件 扫描设备时 点击返回键 返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, because held-key repeats have a non-zero count. The
		// back key is consumed in both branches, so a blocked press never reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isCanBack) {
				finish();
			} else {
				Toast.makeText(mContext, "蓝牙通信中请稍后回退！",
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running scan so manager callbacks do not arrive after the activity is gone.
		app.manager.stopScanBluetoothDevice();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
		case R.id.tryAginBtn_t:
		case R.id.tryAginBtn:
			// When back is allowed this finishes the activity, and the break then also runs the
			// shared code after the switch, which sets result 20.
			if (isCanBack) {
				finish();
			} else {
				Toast.makeText(mContext, "蓝牙通信中请稍后回退！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.scanBtn:
			break;
		// The "no device" link ends the scan early and shows the failure screen. The return skips
		// the shared result code after the switch.
		case R.id.tv_nodevice:
			app.manager.stopScanBluetoothDevice();
			showSearchFailUI();
			return;
		
		case R.id.settingTv_t:
		case R.id.settingTv:

			Intent Setting_intent = new Intent(
					Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(Setting_intent);
			return;
		case R.id.call_phone_iv_t:
		case R.id.call_phone_tv_t:
			// Dials the number currently shown in the phone text view. Both the icon and the text
			// trigger it.
			Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+call_phone_tv_t.getText().toString()));
			phone_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phone_intent);
			return;
		default:
			return;
		}
		// 返回键与扫描按钮共用的收尾处理
		if (isCanBack) {
			Intent intent = new Intent();
			setResult(20, intent);
			finish();
		} else {
			Toast.makeText(mContext, "蓝牙扫描中请稍后回退！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onReceive(Context context, Intent intent, String macData,
			String uuid) {
		final String action = intent.getAction();
		// Runs the base class handling for every broadcast action before the connected,
		// disconnected or discovered cases below.
		connectedOrDis(action);
		if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
			Log.d("_TAG", "连接成功");
		} else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED"
				.equals(action)) {
			Log.d("_TAG", "连接失败");
		} else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED"
				.equals(action)) {
			// The 2000 ms delay runs on BindHandler's thread. Notifications on "ffe4" under "ffe0"
			// are enabled before the bind command is sent, so the cup's reply can arrive as
			// notification data, which reaches the handler as message 2.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					/**
					 * 打开通知并发送绑定指令
					 */
					app.manager.cubicBLEDevice.setNotification(
							"ffe0",
							"ffe4", true);
					app.manager.cubicBLEDevice
							.sendData(new CupProtocol.BindDevice());
				}
			}, 2000);
		}
	}

	@Override
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// 扫描得到数据
		// 根据名字，过滤出正确的mac
		Log.i ("dev_trace", "0111--device--"+device.getName()+"--address--"+device.getAddress());
		try {
			// A name shorter than 4 characters, or a null name, throws here. The catch below then
			// drops that device without stopping the scan.
			if (device.getName().substring(0, 4).equals("het-")
					&& (device.getName().length() > 10)) {
				Log.d("_TAG", "scanrecord222 : " + device.getName());
				String[] nameParts = device.getName().split("-");
				// The last two dash-separated parts are checked. For example, "het-abcd-20-A1"
				// splits into [het, abcd, 20, A1], so "20" matches and "A1" contains "A".
				if (nameParts[nameParts.length - 2].equals("20") //Type
						&& nameParts[nameParts.length - 1].contains("A")) { //SubT
					Log.d("_TAG", "scanrecord :333 " + device.getName());
					mapScanSource.put( device.getAddress().replace(":", "")
							.toLowerCase(), device);
					// Each match is appended, e.g. "aabbccddeeff,". This is the MAC list later
					// sent to the server lookup.
					allMac += device.getAddress().replace(":", "").toLowerCase()+",";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void RFstarBLEManageStartScan() {
		showMessage("addDevice开始扫描设备");
		Log.i ("dev_trace", "0111--addDevice 开始扫描设备--");
		// Empties the map again at scan start, which the manager reports after startScan has
		// already cleared it.
		mapScanSource.clear();
		search_rl.setVisibility(View.VISIBLE);
	}

	@Override
	public void RFstarBLEManageStopScan() {
		// The scan has ended, so leaving is allowed again and the rescan button shows.
		isCanBack = true;
		scanBtn.setVisibility(View.VISIBLE);
		search_tv_rl.setVisibility(View.GONE);
		// Asks the server about allMac in the background. A zero status posts message 5, which
		// fills the list from the scan map.
		new GetCupUserName().start();
		// With no matches the failure screen appears at once, and the server lookup still runs.
		if (mapScanSource.size() == 0) {
			showSearchFailUI();
		}
	}

	// ************** 界面状态切换
	private void showInitUI() {
		backIv.setBackgroundResource(R.drawable.iv_back_white);
		head_tv.setText(mContext.getResources()
				.getString(R.string.tv_add_device));
		head_tv.setTextColor(Color.parseColor("#ffffff"));
		all_rl.setBackgroundResource(R.drawable.device_bg_iv);

		bingding_rl.setVisibility(View.GONE);
		searchFail_sv.setVisibility(View.GONE);
		searchingFalseRe.setVisibility(View.GONE);

		search_rl.setVisibility(View.VISIBLE);
		search_tv_rl.setVisibility(View.VISIBLE);
		bind_circle_iv.startAnimation(animation);
	}

	/**
	 * Binding state: hides the search area and shows the binding panel, which holds the MAC set in
	 * onItemClick.
	 */
	private void showBindingUI() {
		backIv.setBackgroundResource(R.drawable.iv_back_white);
		head_tv.setText(mContext.getResources().getString(
				R.string.tv_add_device));
		head_tv.setTextColor(Color.parseColor("#ffffff"));
		all_rl.setBackgroundResource(R.drawable.device_bg_iv);

		search_rl.setVisibility(View.GONE);
		bingding_rl.setVisibility(View.VISIBLE);
		bind_circle_iv.startAnimation(animation);
	}

	/**
	 * Failure screens use a black back icon and a white background, hiding the list and showing
	 * the retry and help panel.
	 */
	private void showBindingFailUI() {
		backIv.setBackgroundResource(R.drawable.iv_back_black);
		head_tv.setText(mContext.getResources().getString(
				R.string.tv_bind_fail));
		head_tv.setTextColor(Color.parseColor("#000000"));
		all_rl.setBackgroundColor(Color.parseColor("#ffffff"));

		addList.setVisibility(View.GONE);
		searchFail_sv.setVisibility(View.VISIBLE);
		searchingFalseRe.setVisibility(View.VISIBLE);

	}

	/**
	 * Matches showBindingFailUI except for the header text.
	 */
	private void showSearchFailUI() {
		backIv.setBackgroundResource(R.drawable.iv_back_black);
		head_tv.setText(mContext.getResources().getString(
				R.string.tv_search_fail));
		head_tv.setTextColor(Color.parseColor("#000000"));
		all_rl.setBackgroundColor(Color.parseColor("#ffffff"));

		addList.setVisibility(View.GONE);
		searchFail_sv.setVisibility(View.VISIBLE);
		searchingFalseRe.setVisibility(View.VISIBLE);

	}

	/** listview 点击事件，判断哪个设备连接 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Back is blocked from the tap until the handler reports bind success (message 1) or
		// failure (message 3).
		isCanBack = false;
		scanBtn.setVisibility(View.GONE);
		app.manager.bluetoothDevice = arrayNameSource.get(position)
				.getbDevice();
		mBluetoothDevice = app.manager.bluetoothDevice;
		// Stores the new device in the shared manager so later callbacks and the handler can reach
		// it. This activity receives its broadcasts, and mHandler receives its data messages.
		app.manager.cubicBLEDevice = new CubicBLEDevice(app
				.getApplicationContext(), app.manager.bluetoothDevice);
		app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
		app.manager.cubicBLEDevice.setSourceHandler(mHandler);
		bind_mac_tv.setText(arrayNameSource.get(position)
				.getbDevice().getAddress());
		// Normalised like the scan keys, for example "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff",
		// and later saved and passed to NamingActivity.
		curMac = arrayNameSource.get(position).getbDevice()
				.getAddress().toLowerCase().replace(":", "");
		Log.i ("dev_trace", "0203--CurMac--"+curMac);
		showBindingUI();

	}
	/**
	 * Background server lookup of every matched MAC for the last logged-in user. Any listed
	 * exception posts 4, the bind-failure screen.
	 */
	class GetCupUserName extends Thread{
		public void run(){
			String userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
		try {
			int status =cupbiz.getCupInfoByMac(userId, allMac,"10003" );
			if (status==0){
				sendException(null, 5);
			}else {
				// A non-zero status posts 6, which the handler's switch leaves to its default
				// branch.
				sendException(null,6);
			}
		}catch (JSONException e){
		sendException(null, 4);
			e.printStackTrace();
		}catch (BusinessException e) {
				e.printStackTrace();
			sendException(null, 4);
			} catch (NetworkException e) {
				e.printStackTrace();
			sendException(null, 4);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
			sendException(null, 4);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
			sendException(null, 4);
			} catch (ReLoginException e) {
				e.printStackTrace();
			sendException(null, 4);
		}
		}
	}
	/**
	 * Registers the chosen cup with the server for the last logged-in user and stored house. It
	 * passes the local time zone and fixed type "20", subtype "1" and operation "2". Code 0 posts
	 * 1 (success); any other code or exception posts 4.
	 */
	class SendBindInfoThread extends Thread {
		@Override
		public void run() {
			String zoneId = "" + TimeUtils.getTimeZone();
			// Reads mBluetoothDevice, which onItemClick sets, so this thread must start only after
			// a row was tapped.
			String cupMac = mBluetoothDevice.getAddress().toLowerCase()
					.replace(":", "");
			String type = "20";
			String userId = AppPreferencesUtils.getString(mContext,
					"last_login_user_id");
			String subT = "1";
			String houseId = AppPreferencesUtils.getString(mContext, "houseId");
			String operation = "2";

			int code;
			try {
				code = mBindFridgeBiz.bindFridgeInfo(userId, houseId, zoneId,
						cupMac, type, subT, operation);
			
			if (code == 0) {
				sendException(null, 1);
			} else {
				sendException(null, 4);
			}
			} catch (BusinessException e) {
				e.printStackTrace();
				sendException(null, 4);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendException(null, 4);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(null, 4);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(null, 4);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(null, 4);
			}

		}
	}

	/**
	 * Runs on the thread that created it in onCreate, so UI changes from the worker threads and
	 * BLE callbacks happen here. The weak reference lets it skip messages once the activity has
	 * been collected.
	 */
	class BindHandler extends Handler {
		private WeakReference<AddDeviceActivity> mActivity;

		public BindHandler(AddDeviceActivity activity) {
			mActivity = new WeakReference<AddDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddDeviceActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			Bundle bundle = null;
			if (msg.obj instanceof Bundle) {
				bundle = (Bundle) msg.obj;
			}
			switch (msg.what) {
			case 1:
				// 收到绑定成功的码
				bind_circle_iv.clearAnimation();

				isCanBack = true;
				// Saves the cup as "deviceID,mac,name" before opening the naming screen. deviceID
				// comes from the bind call made in SendBindInfoThread.
				AppPreferencesUtils.putString(AddDeviceActivity.this,"cupId",mBindFridgeBiz.deviceID+","+curMac+","+"酷玩水杯");
				Log.e("bbbbbbbbbbbbbbbbbbbb","bbbbbbbbbbbbbbbbbb");
				Intent intent = new Intent(activity,NamingActivity.class);
				intent.putExtra("CUP_ID",mBindFridgeBiz.deviceID);
				intent.putExtra("CUP_MAC",curMac);
				startActivity(intent);
				break;
			case 2:
				// 收到设备通知数据
				if (bundle == null) {
					return;
				}
				short bizcode = bundle.getShort("BIZCODE");
				switch (bizcode) {
				// Code 50 is the cup's answer to the bind command. The BLE link is closed before
				// the server registration starts.
				case 50:
					if (app.manager.cubicBLEDevice != null) {
						app.manager.cubicBLEDevice.disconnectedDevice();
						Log.e("DetailedDestory", "解除OK！");
						app.manager.cubicBLEDevice = null;
					}
					new SendBindInfoThread().start();
					break;
				default:
					break;
				}
				break;

			case 3:
				// 收到绑定失败的回调
				isCanBack = true;
				// Shows the failure screen and drops the device connection, leaving the shared
				// device null for the next attempt.
				showBindingFailUI();
				if (app.manager.cubicBLEDevice != null) {
					app.manager.cubicBLEDevice.disconnectedDevice();
					Log.e("DetailedDestory", "解除OK！");
					app.manager.cubicBLEDevice = null;
				}

				break;
			case 4:
				showBindingFailUI();
				break;
			case 5:
				// Server results keyed by MAC. A matched device without a server entry gets a
				// fresh model, and either way the model receives the scanned BluetoothDevice
				// before it is added as a row.
				HashMap<String,CupInfoModel> map = BluetoothCupApplication.getInstance().scanResMap;
				for (String mac : mapScanSource.keySet()){
					CupInfoModel cupInfo;
					BluetoothDevice device = mapScanSource.get(mac);
					if (map.get(mac)==null){
						cupInfo = new CupInfoModel();
						cupInfo.setbDevice(device);
					}else cupInfo =  map.get(mac);
					cupInfo.setbDevice(mapScanSource.get(mac));
					arrayNameSource.add(cupInfo);
				}
				adapter.notifyDataSetChanged();
				break;
			case 9000:
				ToastUtils.showShort(activity, msg.obj.toString());
				break;
			case 9001:
				ToastUtils.showShort(activity,
						getString(R.string.network_instability));
				break;
			case 9002:
				ToastUtils.showShort(activity,
						getString(R.string.network_timeout));
				break;
			case 9003:
				ToastUtils.showShort(activity,
						getString(R.string.server_not_response));
				break;
			case 9004:
				// Expects msg.obj to be an Exception. sendException in this file posts null there.
				Exception e = (Exception) msg.obj;
				ToastUtils.showShort(activity, e.getMessage());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Posts a message whose what is the outcome code and whose obj is the given exception. Every
	 * call here passes null, so those messages carry no Bundle or error text.
	 */
	private void sendException(Exception e, int msgType) {
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = msgType;
		mHandler.sendMessage(msg);
	}
}
