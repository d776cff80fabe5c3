/*
 * Main container that places a left sliding menu and the home content as fragments in one
 * transaction. Back first closes an open menu; otherwise it asks for a second press within three
 * seconds before finishing. A RESULT_OK from any child screen sets a flag, and onResume uses it to
 * close the menu after a short delay. On destroy, a pipe-separated usage record is appended to a
 * log file on external storage, and when the network is up the whole file is uploaded on a
 * background thread. The handler deletes the file once the upload returns 0.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.DataBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.fragment.HomeFragment;
import com.calsalio.bluetoothcup.fragment.LeftFragment;
import com.calsalio.bluetoothcup.slidingview.SlidingMenu;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.FileUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SlidingActivity extends FragmentActivity {

	private SlidingMenu menu;
	/**
	 * True for three seconds after the first back press; a second press in that window finishes
	 * the activity.
	 */
	private boolean isWaitingExit = false;
	private MyHandler mHandler;
	private DataBiz dataBiz;
	private Context mContext;
	/**
	 * Set by onActivityResult on RESULT_OK and used by onResume.
	 */
	private boolean showContent = false;
	private LeftFragment leftFragment;
	private String fileName = "log.txt";
	/**
	 * Log folder on external storage; fileName is appended to it both for writing and for
	 * deleting.
	 */
	private static final String SDcard_path = Environment
			.getExternalStorageDirectory() + "/bluetoothCup/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setMode(SlidingMenu.LEFT);

		setContentView(R.layout.center_frame);

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setShadowWidth(20);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.left_frame);

		// Both fragments are placed in a single commit, the menu fragment in left_frame and the
		// home fragment in center_frame.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		leftFragment = new LeftFragment();
		t.replace(R.id.left_frame, leftFragment);
		HomeFragment main = new HomeFragment();
		t.replace(R.id.center_frame, main);
		t.commit();
		mContext = this;
		dataBiz = new DataBiz(mContext);
		// The handler is created on the main thread and later receives the upload result from
		// UploadDataThread through sendException.
		mHandler = new MyHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showContent) {
			// Closes the menu 100 ms later. The flag is cleared only inside that runnable, so if
			// the menu is already closed it stays set for the next resume.
			if (menu.isMenuShowing()) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showContent();
						showContent = false;
					}
				}, 100);
			}
		}

	}

	public void showContent() {
		menu.showContent();
	}

	public void toggle() {
		menu.toggle();
	}

	private void exit(Context context) {
		// An open menu is closed instead of counting toward exit. Example: a press at 0 s shows
		// the toast, a press at 2 s finishes the activity, and a press at 4 s shows the toast
		// again.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			if (isWaitingExit) {
				finish();
			} else {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				
				// Runs on a timer thread and clears the flag after 3000 ms.
				new Timer().schedule(new TimerTask() {

					@Override
					public void run() {
						isWaitingExit = false;
					}
				}, 3000);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key repeats are ignored, and back is always reported as handled; every other key
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit(this);
		}
		// Non-back keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result other than RESULT_OK leaves the menu as it is.
		if (resultCode == RESULT_OK) {
			showContent = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		String userId = AppPreferencesUtils.getString(mContext,
				"last_login_user_id");
		String operator_type = "1";
		String app_sign = mContext.getPackageName();
		String ip = Utils.getLocalIpAddress();
		String start_time = TimeUtils.getCurUtcDateTimeString();
		// Example record: "u1|1|<package>|<ip>|<utc time>||<device id>"; the end time is always
		// empty.
		String end_time = "";
		String sign = ((TelephonyManager) mContext
				.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		if (TextUtils.isEmpty(ip)) {
			ip = "";
		}
		// Append a usage record to the local log and upload the whole log when online
		String logDataStr = userId + "|" + operator_type + "|" + app_sign + "|"
				+ ip + "|" + start_time + "|" + end_time + "|" + sign;
		// The record is appended before the file is read, so the upload carries every record not
		// yet deleted, the new one included.
		FileUtils.writeTxtToFile(logDataStr, SDcard_path, fileName);
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			File file = new File(SDcard_path + fileName);
			if (file.exists()) {
				String contentStr = FileUtils.ReadTxtFile(file.getPath());
				InputStream inputStream = new ByteArrayInputStream(
						contentStr.getBytes());
				if (NetworkHelper.isNetworkAvailable(mContext)) {
					new UploadDataThread(inputStream).start();
				}
			}
		}
	}

	class UploadDataThread extends Thread {
		private InputStream inputStream;

		public UploadDataThread(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		public void run() {
			try {
				int responseCode = dataBiz.uploadData(inputStream,
						"10003");
				// Only a response of 0 sends message 1, which deletes the log file; any other code
				// keeps the file, so its records are sent again with the next upload.
				if (responseCode == 0) {
					sendException(null, 1);
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
			} catch (BusinessException e) {
				e.printStackTrace();
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
			}
		}
	}

	class MyHandler extends Handler {
		/**
		 * The activity is held weakly, and messages are ignored once it has been collected.
		 */
		private WeakReference<SlidingActivity> mActivity;

		public MyHandler(SlidingActivity activity) {
			mActivity = new WeakReference<SlidingActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				SlidingActivity activity = mActivity.get();
				if (activity != null) {
					switch (msg.what) {
					// Deletes the uploaded log file on the main thread; later records start a new
					// file.
					case 1:
						File file = new File(SDcard_path + fileName);
						if (file.exists()) {
							file.delete();
						}
						break;

					default:
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	private void sendException(Exception e, int what) {
		// The exception goes into obj but handleMessage reads only what; the one caller passes
		// null.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}
}
