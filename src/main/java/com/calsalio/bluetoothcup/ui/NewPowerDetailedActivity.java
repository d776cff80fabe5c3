/*
 * Shows live readings from a paired Bluetooth cup: battery, water amount and water temperature,
 * with a temperature-coloured background and a rotated needle image. On create it reads the saved
 * cup record and starts a scan through the shared application manager. The scan callback builds a
 * device object that reports GATT events to onReceive and results to MyHandler. After service
 * discovery a delayed monitor request is sent, and the reply updates the views and stores the
 * battery value. The manager's device fields are shared state, so onResume, onDestroy and the
 * disconnect broadcast all tear them down, and a quick downward swipe re-queries or rescans.
 */
package com.calsalio.bluetoothcup.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.utils.TypeConversion;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class NewPowerDetailedActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		AppManager.RFStarManageListener, BLEDevice.RFStarBLEBroadcastReceiver {

	/**
	 * Set only when a scan result matches the saved address and reset to null by scanBlue, so
	 * RFstarBLEManageStopScan can tell a failed scan from a found device.
	 */
	private BluetoothDevice mBluetoothDevice;
	private LinearLayout mainRe, bodyLl;
	private RelativeLayout promptRe, loadingRe;
	private ImageView backIv, circleIv, zhizhenIv;
	private TextView powerTv, waterTv, promptTv, dateTv, tempStyleTv;
	/**
	 * Colon-separated lowercase address built in onCreate and compared with each scan result's
	 * lowercased address.
	 */
	private String mac;
	private Context mContext;
	private String cupId, cupName;
	private String userId;
	private MyHandler mHandler;
	/**
	 * Gate that lets one service-discovery event schedule one monitor request; see onReceive.
	 */
	private boolean isFirstTime = true;
	private long touchDownTime;
	/**
	 * True from service discovery until disconnect or onResume; after a swipe it chooses between
	 * re-querying and rescanning.
	 */
	private boolean isConnect = false;
	private int power, water, waterTemp;
	/**
	 * Touch-down position, compared on touch-up together with touchDownTime to detect a swipe.
	 */
	private float originalY;
	private float currentY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = BluetoothCupApplication.getInstance();
		setContentView(R.layout.new_power_detailed);
		mainRe = (LinearLayout) findViewById(R.id.mainRe);
		backIv = (ImageView) findViewById(R.id.backIv);
		powerTv = (TextView) findViewById(R.id.powerTv);
		waterTv = (TextView) findViewById(R.id.waterTv);
		promptRe = (RelativeLayout) findViewById(R.id.promptRe);
		tempStyleTv = (TextView) findViewById(R.id.tempStyleTv);
		zhizhenIv = (ImageView) findViewById(R.id.zhizhenIv);
		promptTv = (TextView) findViewById(R.id.promptTv);
		dateTv = (TextView) findViewById(R.id.dateTv);
		loadingRe = (RelativeLayout) findViewById(R.id.loadingRe);
		circleIv = (ImageView) findViewById(R.id.circleIv);
		bodyLl = (LinearLayout) findViewById(R.id.bodyLl);
		backIv.setOnClickListener(this);
		promptRe.setOnClickListener(this);
		bodyLl.setOnTouchListener(this);
		promptTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mContext = this;
		mHandler = new MyHandler(this);

		// 获取蓝牙id和mac地址
		String info = AppPreferencesUtils.getString(mContext, "cupId");
		if (!TextUtils.isEmpty(info)) {
			// The saved value has the form id,mac,name; limit -1 keeps trailing empty fields, so
			// an empty name still yields three elements.
			String split[] = info.split(",", -1);
			cupId = split[0];
			mac = split[1].toLowerCase();
			// Turns 12 hex digits into colon pairs, for example A1B2C3D4E5F6 becomes
			// a1:b2:c3:d4:e5:f6.
			mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" + mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":"
					+ mac.substring(10, 12);
			cupName = split[2];
		}

		// Drops listeners registered by other screens so that scan results reach only this
		// activity.
		app.manager.clearListener();
		app.manager.setRFstarBLEManagerListener(this);
		// 扫描蓝牙
		scanBlue();

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iv_zhizhen);
		// Degree 0 draws the needle at -60, because rotateNeedle subtracts 60.
		rotateNeedle(bmp, 0);

		dateTv.setText(TimeUtils.getCurUserZoneDateTimeString() + "\n最后更新");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers for scan callbacks and drops any connection the shared manager still holds,
		// along with queued handler tasks; reconnecting then needs a new scan, which a swipe
		// starts because isConnect is now false.
		app.manager.setRFstarBLEManagerListener(this);

		if (app.manager.cubicBLEDevice != null) {
			app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);

			app.manager.cubicBLEDevice.disconnectedDevice();
			app.manager.cubicBLEDevice = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		isConnect = false;
	}

	/**
	 * Receives the device's results on the main thread, since the scan callback hands it to the
	 * device as its source handler, and updates the views from them.
	 */
	class MyHandler extends Handler {

		private WeakReference<NewPowerDetailedActivity> mActivity;

		public MyHandler(NewPowerDetailedActivity activity) {
			mActivity = new WeakReference<NewPowerDetailedActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			final NewPowerDetailedActivity activity = mActivity.get();
			if (activity != null) {
				// msg.obj is a Bundle only for Bluetooth results; other codes carry a String or Exception
				Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;

				// Every message closes the progress dialog opened by scanBlue, whatever its code.
				activity.hideDialog();

				switch (msg.what) {
				case 2:
					Log.i("martin", "0121--MyHandler 02 蓝牙业务成功--");
					ToastUtils.showShort(mContext, "蓝牙业务成功！");
					// BIZCODE selects the reply type; 0x0033 is the one that carries the monitor
					// reading.
					short bizcode = data.getShort("BIZCODE");
					switch (bizcode) {

					case 0x0033:
						Log.i("martin", "0121--MyHandler 02 --0033--水杯监控成功--");
						byte[] recData = data.getByteArray("dataKey");
						if (recData != null) {
							// 得到电量的值 recData[0]
							// 得到水量的值 recData[1] recData[2]
							// 得到水温的值 recData[3]
							Log.i("martin", "0121--MyHandler 02 --0033--获取到水杯监控数据--recData--" + recData.length + "--recData[0]--" + recData[0] + "--recData[1]--" + recData[1] + "--recData[2]--"
									+ recData[2] + "--recData[3]--" + recData[3]);
							power = recData[0];
							water = TypeConversion.bytes2Intger(new byte[] { recData[1], recData[2] });
							// The byte is read unsigned and offset by 100, so 125 gives 25 and the
							// possible range is -100 to 155.
							waterTemp = (0xFF & recData[3]) - 100;

							// Three bands: 55 and above is high, 21 to 54 is middle, 20 and below
							// is low.
							if (waterTemp>=55) {
								mainRe.setBackgroundResource(R.drawable.high_temp__bg);
								tempStyleTv.setText("高温");
							}else if(waterTemp>20&&waterTemp<55){
								mainRe.setBackgroundResource(R.drawable.middle_temp__bg);
								tempStyleTv.setText("中温");
							}else if(waterTemp<=20){
								mainRe.setBackgroundResource(R.drawable.low_temp__bg);
								tempStyleTv.setText("低温");
							}
							
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.iv_zhizhen);
							// Integer math gives waterTemp*3. For example 25 → 75, which
							// rotateNeedle turns into 15 degrees.
							rotateNeedle(bmp, waterTemp*300/100);

							powerTv.setText(String.valueOf(power));
							waterTv.setText(String.valueOf(water));
							
							// Stored under cup_power; RFstarBLEManageStopScan empties it when a
							// scan ends without a match.
							AppPreferencesUtils.putString(mContext, "cup_power", String.valueOf(power));

							// Re-arms the gate so the next service discovery sends another monitor
							// request.
							isFirstTime = true;
						} else {
							Toast.makeText(mContext, "没有水杯监控的数据！", Toast.LENGTH_SHORT).show();
						}

						break;

					case 0x0035:
						Log.i("martin", "0116--MyHandler 02 --0035--删除数据成功--");
						break;

					default:
						break;
					}

					break;

				case 3:
					Toast.makeText(mContext, "查询失败，请重试！", Toast.LENGTH_SHORT).show();
					break;

				case 4:
					Log.i("martin", "0116--MyHandler 04 获取设备绑定关系失败，请稍后重试--");
					Toast.makeText(mContext, "获取设备绑定关系失败，请稍后重试!", Toast.LENGTH_SHORT).show();

					break;

				case 5:
					Log.i("martin", "0116--MyHandler 05 请求数据失败，请稍后重试--");
					Toast.makeText(mContext, "请求数据失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					break;

				case 6:
					Log.i("martin", "0116--MyHandler 06  饮水数据上传成功  发送删除数据指令--");
					// Codes 6 and 7 both answer with a delete-data command after enabling the same
					// notification pair used for monitoring; they differ only in the flag byte.
					app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true);
					app.manager.cubicBLEDevice.sendData(new CupProtocol.DeleteData((byte) 0x01));
					break;

				case 7:
					Log.i("martin", "0116--MyHandler 07饮水数据上传失败--");
					app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true);
					app.manager.cubicBLEDevice.sendData(new CupProtocol.DeleteData((byte) 0x00));
					break;

				case 9000:// 业务逻辑失败
					ToastUtils.showShort(mContext, msg.obj.toString());

					break;

				case 9001:
					ToastUtils.showShort(mContext, getString(R.string.network_instability));
					break;

				case 9002:
					ToastUtils.showShort(mContext, getString(R.string.network_timeout));
					break;

				case 9003:
					ToastUtils.showShort(mContext, getString(R.string.server_not_response));
					break;

				case 9004:
					Exception e = (Exception) msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;

				default:
					break;
				}
			}

		}
	};

	@Override
	protected void showDialog() {
		// Creates the non-cancelable dialog once and reuses it on later scans.
		if (mShowDialog == null) {
			mShowDialog = CustomProgressDialog.createDialog(this);
			mShowDialog.setCancelable(false);
			mShowDialog.show();
		}
		mShowDialog.show();
	}

	@Override
	public void hideDialog() {
		if (mShowDialog != null && mShowDialog.isShowing()) {
			mShowDialog.dismiss();
		}
	}

	/**
	 * Resets the found device and the request gate before scanning, so the stop-scan callback and
	 * the next service discovery act on this scan only.
	 */
	private void scanBlue() {
		mBluetoothDevice = null;
		isFirstTime = true;
		showDialog();
		app.manager.startScanBluetoothDevice();
		app.manager.isEnabled(mContext);
	}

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
	protected void onDestroy() {
		super.onDestroy();
		Log.e("DetailedDestory", "destory");
		mHandler.removeCallbacksAndMessages(null);
		if (app.manager.cubicBLEDevice != null) {
			app.manager.cubicBLEDevice.disconnectedDevice();
			Log.e("DetailedDestory", "解除OK！");
			app.manager.cubicBLEDevice = null;
			app.manager.bluetoothDevice = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen with the exit animation, and returning true
		// consumes it; repeats from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.finish_alpha_action, R.anim.finish_scale_action);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent, String macData, String uuid) {

		final String action = intent.getAction();
		// Status change connected
		connectedOrDis(action);

		// 广播:
		// 连接成功
		if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {

			Log.d("_TAG", "连接成功");
			Log.i("martin", "0121--onReceive 连接成功--");

		} else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
			Log.i("martin", "0121--onReceive 连接失败--");
			Log.d("_TAG", "连接失败");

			// Dropping the shared device and the pending handler tasks here means a scheduled
			// monitor request never runs after the connection is gone.
			isConnect = false;

			if (app.manager.cubicBLEDevice != null) {
				app.manager.cubicBLEDevice.disconnectedDevice();
				Log.e("DetailedDestory", "解除OK！");
				app.manager.cubicBLEDevice = null;
				app.manager.bluetoothDevice = null;
				mHandler.removeCallbacksAndMessages(null);
			}

			// 服务搜索ok
		} else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

			Log.i("martin", "0121--onReceive 服务建立初始化成功--");

			isConnect = true;
			// 搜索到服务,查询数据
			Log.e("11111111", isFirstTime + "-------------");

			// Allows one pending request per reading. The flag turns true again after a
			// successful 0x0033 reply or when a scan starts. The request waits 2 s after service
			// discovery.
			if (isFirstTime) {

				isFirstTime = false;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Notifications are enabled before the request is sent, and the reply
						// returns through MyHandler.
						app.manager.cubicBLEDevice.setNotification("ffe0", "ffe4", true);
						app.manager.cubicBLEDevice.sendData(new CupProtocol.MonitorState());
					}
				}, 2000);
			}
		}

	}

	@Override
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {

		Log.i("martin", "0121--RFstarBLEManageListener--device.getName()--" + device.getName());
		try {

			// A match needs a name that starts with het-, is longer than 10 characters and has 20
			// as its second-to-last dash segment, plus the saved address. For het-ab-20-x1y2 the
			// segments are het, ab, 20 and x1y2. A null name or one under four characters throws,
			// and the catch swallows it.
			if (device.getName().substring(0, 4).equals("het-") && device.getName().length()>10) {

				String[] nameArray = device.getName().split("-");
				if (nameArray[nameArray.length - 2].equals("20") && device.getAddress().toLowerCase().equals(mac)) {

					Log.i("martin", "0121--RFstarBLEManageListener--搜索到了要找的设备--");

					// Set before the scan stops, so the stop-scan callback does not report a
					// failure.
					mBluetoothDevice = device;
					app.manager.stopScanBluetoothDevice();
					Log.e("ssss", "2222");
					app.manager.bluetoothDevice = mBluetoothDevice;
					// The new device is published on the shared manager, sends GATT broadcasts to
					// onReceive and sends results to mHandler.
					app.manager.cubicBLEDevice = new CubicBLEDevice(app.getApplicationContext(), mBluetoothDevice);
					app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
					app.manager.cubicBLEDevice.setSourceHandler(mHandler);
					Log.i("new cubicBLEDevice", app.manager.cubicBLEDevice.getClass().hashCode() + "");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}

	}

	@Override
	public void RFstarBLEManageStartScan() {
		Log.i("martin", "0121--RFstarBLEManageStartScan--");
	}

	@Override
	public void RFstarBLEManageStopScan() {
		Log.i("martin", "0121--RFstarBLEManageStopScan--");
		// Only a scan that ended without a match clears the cached battery value and hides the
		// dialog; after a match the dialog stays open until MyHandler closes it.
		if (mBluetoothDevice == null) {
			Toast.makeText(mContext, "未搜索到指定设备", Toast.LENGTH_LONG).show();

			AppPreferencesUtils.putString(mContext, "cup_power", "");

			hideDialog();
		}
	}

	/**
	 * Rotates the needle bitmap by degree minus 60 around its centre and shows the result, so an
	 * input of 60, which is a temperature of 20, leaves it unrotated.
	 */
	private void rotateNeedle(Bitmap bmp, float degree) {

		Matrix matrix = zhizhenIv.getImageMatrix();
		degree=degree-60;
		
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		matrix.postRotate(degree, bmpWidth / 2, bmpHeight / 2);
		matrix.postTranslate(bmpWidth, bmpHeight);

		Bitmap mNewBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, false);

		zhizhenIv.setImageBitmap(mNewBitmap);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction(); // 获得Action
		// Masking removes the pointer index, so multi-touch variants compare equal to the plain
		// down and up actions.
		action &= MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			originalY = motionEvent.getY(); // 获得起始位置
			touchDownTime = SystemClock.uptimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			currentY = motionEvent.getY(); // 获得结束位置
			long touchUpTime = SystemClock.uptimeMillis();
			float deltaY = currentY - originalY;
			// A refresh needs a downward move of more than 150 px within 500 ms; for example, down
			// at y=100 and up at y=300 after 300 ms gives 200 px.
			if (deltaY > 0 && deltaY > 150 && (touchUpTime - touchDownTime) < 500) {
				// The refresh runs only when a logged-in user id is saved.
				userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
				if (!TextUtils.isEmpty(userId)) {
					loadingRe.setVisibility(View.VISIBLE);
					Animation circleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.power_circle_animal); // 加载动画
					LinearInterpolator lir = new LinearInterpolator();
					circleAnimation.setInterpolator(lir);
					circleIv.startAnimation(circleAnimation); // 启动动画
					circleAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						// After the spinner, a live connection is queried directly without the
						// isFirstTime gate; otherwise a fresh scan starts.
						@Override
						public void onAnimationEnd(Animation animation) {
							refreshAnimation();
							dateTv.setText(TimeUtils.getCurUserZoneDateTimeString() + "\n最后更新");
							if (isConnect) {
								app.manager.cubicBLEDevice.sendData(new CupProtocol.MonitorState());
							} else {
								scanBlue();
							}
						}
					});
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what lets this view receive the matching
		// ACTION_UP.
		return true;
	}

	/**
	 * Slides the loading panel up 80 px and hides it while the body slides in from 80 px below,
	 * both over 500 ms; it does nothing if the panel is already hidden.
	 */
	private void refreshAnimation() {
		try {
			if (loadingRe.isShown()) {
				TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, 0, -80);// 0表示相对于自身坐标
				slideUpAnimation.setDuration(500);// 设置动画持续时间
				loadingRe.startAnimation(slideUpAnimation);
				loadingRe.setVisibility(View.GONE);

				TranslateAnimation slideInAnimation = new TranslateAnimation(0, 0, 80, 0);// 0表示相对于自身坐标
				slideInAnimation.setDuration(500);// 设置动画持续时间
				bodyLl.startAnimation(slideInAnimation);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			loadingRe.clearAnimation();
			bodyLl.clearAnimation();
		}

	}

}
