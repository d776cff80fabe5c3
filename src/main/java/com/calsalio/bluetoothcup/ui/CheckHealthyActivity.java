/*
 * Runs a drinking-health test for the logged-in user, shows the score, and offers a
 * screenshot-based share. The check and recheck buttons start a spinning animation and a
 * TestThread. That thread waits three seconds, calls CupBiz off the main thread and posts either
 * the result or an error code to MyHandler, which stops the animation and updates the views on the
 * main thread. Sharing hides the controls and writes the main layout to a PNG on another thread;
 * message 3 then restores the controls and opens the share dialog. A quick downward swipe, the
 * bottom arrow or Back closes the screen with the same slide animation.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.app.model.TestDrinkModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.customerdialog.ShareTools;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ImageUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class CheckHealthyActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private RelativeLayout shareRe, recheckRe;
	private ImageView shareFlagIv, circleIv, rainIv;
	private LinearLayout beginLl, overLl, overBtnLl;
	private Button checkBtn;
	private TextView notificationTv, sorceTv;
	private Context mContext;
	private CupBiz cupbiz;
	/**
	 * Holds the last successful test result, set by handler message 1; message 3 reads it again to
	 * build the share text, so the share text depends on an earlier successful test.
	 */
	private TestDrinkModel model;
	private MyHandler mHandler;
	/**
	 * Read again from preferences on every check or recheck click rather than cached at creation.
	 */
	private String userId;
	// for share
	private ImageView historyIv;
	/**
	 * One fixed file under the external storage root; each share overwrites it, and message 3
	 * decodes it back from the same path.
	 */
	private String file_path = Environment.getExternalStorageDirectory()
			+ "/bluetoothCup/share.jpg";
	private Bitmap bitmap;
	private ShareTools shareTools;
	private LinearLayout mainLl;// 主布局
	// for touch
	private float originalY, currentY;
	/**
	 * Taken from uptimeMillis at ACTION_DOWN so the swipe must finish within 500 ms.
	 */
	private long touchDownTime;// 点击时间
	private ImageView toBottomIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		cupbiz = new CupBiz(this.mContext);
		// Created on the main thread in onCreate, so its messages run there; TestThread and
		// saveBitmapCache rely on this to reach the views.
		mHandler = new MyHandler(this);
		setContentView(R.layout.check_healthy);
		mainLl = (LinearLayout) findViewById(R.id.mainLl);
		historyIv = (ImageView) findViewById(R.id.historyIv);
		circleIv = (ImageView) findViewById(R.id.circleIv);
		rainIv = (ImageView) findViewById(R.id.rainIv);
		beginLl = (LinearLayout) findViewById(R.id.beginLl);
		checkBtn = (Button) findViewById(R.id.checkBtn);
		overLl = (LinearLayout) findViewById(R.id.overLl);
		notificationTv = (TextView) findViewById(R.id.notificationTv);
		recheckRe = (RelativeLayout) findViewById(R.id.recheckRe);
		shareRe = (RelativeLayout) findViewById(R.id.shareRe);
		sorceTv = (TextView) findViewById(R.id.sorceTv);
		toBottomIv = (ImageView) findViewById(R.id.toBottomIv);
		overBtnLl = (LinearLayout) findViewById(R.id.overBtnLl);
		shareFlagIv = (ImageView) findViewById(R.id.shareFlagIv);
		// 触屏事件
		mainLl.setOnTouchListener(this);
		// 按钮点击事件
		historyIv.setOnClickListener(this);
		checkBtn.setOnClickListener(this);
		recheckRe.setOnClickListener(this);
		shareRe.setOnClickListener(this);
		toBottomIv.setOnClickListener(this);
	}

	/********************************************************** 触屏关闭 Start ************************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer-index bits that multi-touch events carry, so only the action
		// type reaches the switch.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;// 按位与取出动作类型
		switch (action) {
		case MotionEvent.ACTION_DOWN:// 按下,主要是手指按在屏幕上
			originalY = event.getY();
			touchDownTime = SystemClock.uptimeMillis();// 点击时间
			break;
		case MotionEvent.ACTION_UP:
			currentY = event.getY();
			float deltaY = currentY - originalY;
			// Example: down at y=200 and up at y=400 after 300 ms gives deltaY=200 > 150 and 300 <
			// 500, so the screen closes; the same move taking 600 ms, or an upward move, does
			// nothing.
			if (deltaY > 0 && deltaY > 150) {// 大于0表示向下滑动，反之表示向上滑动
				if ((SystemClock.uptimeMillis() - touchDownTime) < 500) {// 按下时间小于500毫秒
					finish();
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				}
			}
		}
		// Returning true for every event, MOVE included, makes the layout consume the whole
		// gesture so that the UP event is delivered here.
		return true;
	}
/********************************************************** 触屏关闭 End ************************************************************/	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toBottomIv:
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
				break;
			case R.id.historyIv:// 点击history
				Intent intent = new Intent(this, TestHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.checkBtn:
				// An empty or missing id is treated as not logged in, and only a toast is shown.
				userId = AppPreferencesUtils.getString(this, "last_login_user_id");
				if (!TextUtils.isEmpty(userId)) {
					if (NetworkHelper.isNetworkAvailable(this)) {
						Animation rotateAnimation = AnimationUtils.loadAnimation(
								this, R.anim.scale_animal);
						LinearInterpolator lir = new LinearInterpolator();
						rotateAnimation.setInterpolator(lir);
						circleIv.startAnimation(rotateAnimation);
						// The concatenation turns the time zone value into the String that
						// TestThread takes.
						String timeZone = ""
								+ TimeUtils.getTimeZone();
						new TestThread(userId, timeZone).start();
					} else {
						ToastUtils.showShort(this, "网络连接不可用，请查看您的网络！");
					}

				} else {
					ToastUtils.showShort(this, "亲，您还没有登录哦，请先登录再测试吧！");
				}
				break;
			case R.id.recheckRe:
				userId = AppPreferencesUtils.getString(this, "last_login_user_id");
				if (!TextUtils.isEmpty(userId)) {
					if (NetworkHelper.isNetworkAvailable(this)) {
						// Recheck differs from check only in bringing back the rain image and
						// hiding the score before the same test flow; beginLl and overLl keep
						// their current visibility.
						rainIv.setVisibility(View.VISIBLE);
						sorceTv.setVisibility(View.GONE);
						Animation rotateAnimation = AnimationUtils.loadAnimation(
								this, R.anim.scale_animal);
						LinearInterpolator lir = new LinearInterpolator();
						rotateAnimation.setInterpolator(lir);
						circleIv.startAnimation(rotateAnimation);
						String timeZone = ""
								+ TimeUtils.getTimeZone();
						new TestThread(userId, timeZone).start();
					} else {
						ToastUtils.showShort(this, "网络连接不可用，请查看您的网络！");
					}

				} else {
					ToastUtils.showShort(this, "亲，您还没有登录哦，请先登录再测试吧！");
				}
				break;
			case R.id.shareRe:
				// The controls are hidden and the share flag shown before capture so the
				// screenshot has the flag instead of buttons; message 3 or the failure path in
				// saveBitmapCache shows them again.
				historyIv.setVisibility(View.GONE);
				recheckRe.setVisibility(View.GONE);
				shareRe.setVisibility(View.GONE);
				overBtnLl.setVisibility(View.GONE);
				shareFlagIv.setVisibility(View.VISIBLE);
				showDialog();
				// The capture and file write run off the main thread; results return through
				// message 3 or runOnUiThread.
				new Thread() {
					public void run() {
						saveBitmapCache(mainLl);
					};
				}.start();

				break;
		}
	}

	/**
	 * Renders the view to a bitmap through ImageUtils, writes it as PNG to file_path, then signals
	 * the handler; any failure restores the controls and shows a toast instead.
	 */
	public void saveBitmapCache(View view) {
		try {
			Bitmap sharePic = ImageUtils.getViewBitmap(view);
			sharePic = Bitmap.createBitmap(sharePic);
			// 存储图片
			File file = new File(file_path);
			// Parent directories are made only when the file is missing; an existing file is
			// overwritten by the FileOutputStream below.
			if (!file.exists()) {
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream fout = new FileOutputStream(file);
			sharePic.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			// Sent only after the stream is flushed and closed, so the handler decodes a complete
			// file.
			mHandler.sendEmptyMessage(3);
		} catch (Throwable e) {
			e.printStackTrace();
			// 在主线程恢复界面
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideDialog();
					shareFlagIv.setVisibility(View.GONE);
					overBtnLl.setVisibility(View.VISIBLE);
					historyIv.setVisibility(View.VISIBLE);
					recheckRe.setVisibility(View.VISIBLE);
					shareRe.setVisibility(View.VISIBLE);
					ToastUtils.showShort(CheckHealthyActivity.this, "截图失败，请稍后重试！");
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		private WeakReference<CheckHealthyActivity> mActivity;
		public MyHandler(CheckHealthyActivity activity) {
			mActivity = new WeakReference<CheckHealthyActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			CheckHealthyActivity activity = mActivity.get();
			if (activity != null) {
				// 隐藏提示框
				activity.hideDialog();
				// 关闭旋转动画
				circleIv.clearAnimation();
				// Codes are 1 for a result, 2 for a failed test, 3 for a saved screenshot, 9001 to
				// 9003 for network problems, 9004 for an exception's message and 9000 for msg.obj
				// as text.
				switch (msg.what) {
					case 1:
						overLl.setVisibility(View.VISIBLE);
						beginLl.setVisibility(View.GONE);
						rainIv.setVisibility(View.GONE);
						sorceTv.setVisibility(View.VISIBLE);
						// 解析数据
						model = (TestDrinkModel) msg.obj;
						// Score and beat percentage come straight from the model; for score 85 and
						// beat 70 the text reads with 85 and 70% in place.
						notificationTv.setText("恭喜您，饮水健康得分"+model.getScore()+"分！\n击败全网"+model.getBeat()+"%用户");
						sorceTv.setText(model.getScore()+"分");
						break;
					case 2:
						Toast.makeText(CheckHealthyActivity.this, "测试失败，请稍后重试!",
								Toast.LENGTH_SHORT).show();
						break;
					case 3:
						shareFlagIv.setVisibility(View.GONE);
						overBtnLl.setVisibility(View.VISIBLE);
						historyIv.setVisibility(View.VISIBLE);
						recheckRe.setVisibility(View.VISIBLE);
						shareRe.setVisibility(View.VISIBLE);
						// 分享，内容根据返回的数据修改
						bitmap = BitmapFactory.decodeFile(file_path);
						if (bitmap != null) {
							shareTools = new ShareTools(mContext, file_path,
									"我在酷玩水杯饮水健康测试中测得"+model.getScore()+"分！\n击败全网"+model.getBeat()+"%用户,不服就来战!");
							shareTools.createCustomDialog(R.style.CustomDialogNew);
						}
						break;
				/******************************** 异常处理 ****************************************/
					case 9001:
						ToastUtils.showShort(CheckHealthyActivity.this,
								getString(R.string.network_instability));
						break;
					case 9002:
						ToastUtils.showShort(CheckHealthyActivity.this,
								getString(R.string.network_timeout));
						break;
					case 9003:
						ToastUtils.showShort(CheckHealthyActivity.this,
								getString(R.string.server_not_response));
						break;
					case 9004:
						// Code 9004 expects an Exception in obj, which sendException supplies.
						Exception e = (Exception) msg.obj;
						ToastUtils.showShort(CheckHealthyActivity.this,
								e.getMessage());
						break;
					case 9000:
						ToastUtils.showShort(CheckHealthyActivity.this,
								msg.obj.toString());
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Carries the user id and time zone captured on the main thread at click time into the
	 * background request.
	 */
	class TestThread extends Thread {
		private String userId;
		private String timeZone;

		public TestThread(String userId, String timeZone) {
			this.userId = userId;
			this.timeZone = timeZone;
		}

		@Override
		public void run() {
			try {
				// The three-second pause keeps the animation visible before the request; an
				// interruption is only logged and the request still runs.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				try {
					TestDrinkModel m = cupbiz.GetTest(userId, timeZone, "10003");
					if (m != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = m;
						mHandler.sendMessage(msg);
					} else {
						// A null result is handled the same as a JSON parse failure: code 2 with
						// no payload.
						sendException(null, 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendException(null, 2);
				}

			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001)
						.sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003)
						.sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			}
		}
	}

	/**
	 * Takes a pooled Message; e may be null for code 2, whose handler branch never reads obj.
	 */
	private void sendException(Exception e, int what) {
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/***************** 触屏或者点击back按键事件 *******************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down is acted on, so a held Back key, which repeats with a count
			// of 1 or more, does not finish the activity twice.
			if (event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
			}
		}
		// Returns true for every key, so all key-downs, not only Back, are consumed here.
		return true;
	}
}
