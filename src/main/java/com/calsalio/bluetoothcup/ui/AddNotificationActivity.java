/*
 * Screen for creating or editing a recurring reminder: the user sets a time on a 24-hour picker, a
 * name and a set of weekdays, and the OK button sends them to the server on a worker thread.
 * Weekday choices are held twice, as a seven-entry 0/1 list (Monday first) exchanged with the
 * repeat screen and as a bit mask sent to the server, and Edit and onActivityResult rebuild both
 * together. The worker threads report back through MyHandler with integer message codes. On
 * success the handler schedules one daily repeating alarm per chosen weekday and finishes with a
 * result code.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calsalio.app.model.NotificationModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.receiver.AlarmReceiver;
import com.calsalio.bluetoothcup.utils.AlarmUtils;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class AddNotificationActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = AddNotificationActivity.class
			.getSimpleName();
	private TimePicker mTimePicker;
	private Button OKBtn;
	private ImageView backIv;
	/**
	 * Chosen hour and minute. The value -1 marks them unset, so initDate fills them from the
	 * current GMT+8 clock; after that the picker listener keeps them current.
	 */
	private int mHour = -1;
	private int mMinute = -1;
	private RelativeLayout repeatRe;
	private RelativeLayout nameRe;
	private CupBiz cupbiz;
	private Context mContext;
	private MyHandler mHandler;
	private String userId;
	/**
	 * Time sent to the server as hour*100+minute, with no padding: 07:05 becomes 705 and 13:30
	 * becomes 1330.
	 */
	private int remindTime;
	/**
	 * Weekday bit mask with Monday at bit 6 (64) down to Sunday at bit 0 (1). Monday, Wednesday
	 * and Sunday give 64+16+1 = 81.
	 */
	private int remindWeeks = 0;
	/**
	 * Passed to the server unchanged; edit mode replaces it with the stored reminder's value.
	 */
	private String active = "1";
	/**
	 * 提醒名称
	 */
	private String remindName;
	/**
	 * Server id of the reminder. In edit mode it comes from the model; after an add it comes from
	 * the remindId preference.
	 */
	private String remindId;

	/**
	 * One 0/1 entry per weekday, from index 0 for Monday to index 6 for Sunday. In add mode it
	 * stays empty until the repeat screen returns.
	 */
	private List<Integer> repeatList = new ArrayList<Integer>();
	private String repeatStr = "";
	private TextView repeatTv;
	private TextView nameTv;
	private TextView titleTv;
	/**
	 * Taken from the launching intent. Only "edit" loads the model, and any value other than "add"
	 * takes the modify path on OK.
	 */
	private String flag;
	private Resources mResources;
	private NotificationModel model;
	protected CustomProgressDialog mShowDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_notification);

		mContext = this;
		mHandler = new MyHandler(this);
		cupbiz = new CupBiz(mContext);
		userId = AppPreferencesUtils.getString(mContext,
				"last_login_user_id");
		mResources = getResources();

		backIv = (ImageView) findViewById(R.id.backIv);
		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		OKBtn = (Button) findViewById(R.id.OKBtn);
		repeatRe = (RelativeLayout) findViewById(R.id.repeatRe);
		nameRe = (RelativeLayout) findViewById(R.id.nameRe);
		repeatTv = (TextView) findViewById(R.id.repeatTv);
		nameTv = (TextView) findViewById(R.id.nameTv);

		titleTv = (TextView) findViewById(R.id.titleTv);

		mTimePicker.setIs24HourView(true);

		resizeTimerPicker(mTimePicker);

		backIv.setOnClickListener(this);
		OKBtn.setOnClickListener(this);
		repeatRe.setOnClickListener(this);
		nameRe.setOnClickListener(this);

		// The launching intent must carry extras with a "flag" string; if it is missing,
		// flag.equals throws NullPointerException.
		flag = getIntent().getExtras().getString("flag");
		// initDate runs before Edit, so the change listener that copies picker values into mHour
		// and mMinute is already attached when Edit moves the picker.
		initDate();
		if (flag.equals("edit")) {
			Edit();
		}

	}

	/**
	 * 调整时间控件大小
	 */
	private void resizeTimerPicker(TimePicker tp) {
		// Each picker gets a fixed width of 100 with side margins of 100. LayoutParams take raw
		// pixels, not dp.
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					100, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(100, 0, 100, 0);
			np.setLayoutParams(params);
		}
	}

	/**
	 * 得到viewGroup里面的numberpicker组件
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			// Depth-first search. Direct NumberPicker children are collected, but the first
			// LinearLayout child that holds any pickers ends the search. Its list is returned
			// alone, dropping pickers already found at this level.
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private void Edit() {
		model = (NotificationModel) getIntent().getSerializableExtra("model");
		titleTv.setText("编辑提醒");

		if (model != null) {
			// Each bit of the stored mask is read as "0" or "1". For 81 (binary 1010001), the
			// Monday, Wednesday and Sunday bits are 1.
			int remindweeks = Integer.parseInt(model.getRemindWeeks());
			String remindweek7 = Integer.toBinaryString(remindweeks & 0x01);
			String remindweek6 = Integer.toBinaryString((remindweeks >> 1) & 0x01);
			String remindweek5 = Integer.toBinaryString((remindweeks >> 2) & 0x01);
			String remindweek4 = Integer.toBinaryString((remindweeks >> 3) & 0x01);
			String remindweek3 = Integer.toBinaryString((remindweeks >> 4) & 0x01);
			String remindweek2 = Integer.toBinaryString((remindweeks >> 5) & 0x01);
			String remindweek1 = Integer.toBinaryString((remindweeks >> 6) & 0x01);

			// Each day appends exactly one entry in Monday-to-Sunday order and sets its bit again.
			// repeatList therefore ends with seven entries, and remindWeeks equals the low seven
			// bits of the stored mask.
			if (remindweek1.equals("1")) {
				remindWeeks |= 0x01 << 6;
				repeatList.add(1);
				repeatStr += "周一  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek2.equals("1")) {
				remindWeeks |= 0x01 << 5;
				repeatList.add(1);
				repeatStr += "周二  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek3.equals("1")) {
				remindWeeks |= 0x01 << 4;
				repeatList.add(1);
				repeatStr += "周三  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek4.equals("1")) {
				remindWeeks |= 0x01 << 3;
				repeatList.add(1);
				repeatStr += "周四  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek5.equals("1")) {
				remindWeeks |= 0x01 << 2;
				repeatList.add(1);
				repeatStr += "周五  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek6.equals("1")) {
				remindWeeks |= 0x01 << 1;
				repeatList.add(1);
				repeatStr += "周六  ";
			} else {
				repeatList.add(0);
			}
			if (remindweek7.equals("1")) {
				remindWeeks |= 0x01;
				repeatList.add(1);
				repeatStr += "周日";
			} else {
				repeatList.add(0);
			}

			String timeStr = model.getRemindTime();
			remindName = model.getTitle();

			// The stored time is hour*100+minute without padding. "1330" gives 13:30 and "705"
			// gives 7:05, while one or two digits mean hour 0, so "45" gives 0:45. Any other
			// length leaves the picker at the current time.
			if (timeStr.length() == 4) {
				mTimePicker.setCurrentHour(Integer.parseInt(timeStr.substring(
						0, 2)));
				mTimePicker.setCurrentMinute(Integer.parseInt(timeStr.substring(
						2, 4)));
			} else if (timeStr.length() == 3) {
				mTimePicker.setCurrentHour(Integer.parseInt(timeStr.substring(
						0, 1)));
				mTimePicker.setCurrentMinute(Integer.parseInt(timeStr.substring(
						1, 3)));
			} else if (timeStr.length() == 2) {
				mTimePicker.setCurrentHour(0);
				mTimePicker.setCurrentMinute(Integer.parseInt(timeStr));
			} else if (timeStr.length() == 1) {
				mTimePicker.setCurrentHour(0);
				mTimePicker.setCurrentMinute(Integer.parseInt(timeStr));
			}

			remindId = model.getRemindId();
			// The model's active value is kept, so a modify does not change the reminder's state.
			active = model.getActive();
			nameTv.setText(remindName);
			repeatTv.setText(repeatStr);

		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.OKBtn:
			// The name is read back from the label, which holds either the name returned by the
			// name screen or the one loaded by Edit.
			remindName = nameTv.getText().toString();
			if (flag.equals("add")) {
				// Checks run in order: empty name, empty day list, then network. The progress
				// dialog is shown and the worker started only when all three pass.
				if (TextUtils.isEmpty(remindName)) {
					ToastUtils.showShort(mContext, "名称不能为空哦！");
				} else if (repeatList == null || repeatList.size() <= 0) {
					ToastUtils.showShort(mContext, "亲，至少选择一天");
				} else {
					remindTime = mHour * 100 + mMinute;
					/**
					 * 网络不可用的时候
					 */
					if (!NetworkHelper.isNetworkAvailable(mContext)) {
						ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
					} else {
						showDialog();
						// The add thread reads the outer remindName field when it runs instead of
						// taking the name as an argument.
						new AddNotificationThread(userId, remindWeeks
								+ "", remindTime + "", active).start();
					}
				}
			} else {
				if (TextUtils.isEmpty(remindName)) {
					ToastUtils.showShort(mContext, "名称不能为空哦！");
				} else if (repeatList == null || repeatList.size() <= 0) {
					ToastUtils.showShort(mContext, "亲，至少选择一天");
				} else {
					remindTime = mHour * 100 + mMinute;
					if (!NetworkHelper.isNetworkAvailable(mContext)) {
						ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
					} else {
						showDialog();
						// remindId comes from the edit model here.
						new ModifyNotificationThread(userId, remindId,
								remindName, remindWeeks + "", remindTime + "",
								active).start();
					}

				}

			}
			break;
		case R.id.repeatRe:
			intent = new Intent(this, RepeatActivity.class);
			// The current day list goes to the repeat screen, and request code 2 routes its answer
			// to onActivityResult.
			intent.putExtra("repeatList", (Serializable) repeatList);
			startActivityForResult(intent, 2);
			break;
		case R.id.nameRe:
			intent = new Intent(this, NotificationNameActivity.class);
			intent.putExtra("remindName", remindName);
			// Request code 1 routes the edited name back to onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent leaves the current choices unchanged.
		if (requestCode == 1) {
			if (intent != null) {
				String notificationName = intent.getStringExtra("remindName");
				nameTv.setText(notificationName);
			}
		} else if (requestCode == 2) {
			if (intent != null) {
				// The old list, label and mask are reset before the returned list replaces the
				// field. The returned list must be present, or size() throws.
				repeatList.clear();
				repeatStr = "";
				remindWeeks = 0;
				repeatList = intent.getIntegerArrayListExtra("repeatList");
				// Rebuilds the mask with the same mapping as Edit; for example, a 1 at index 2
				// sets bit 4 (16). Entries past index 6 are ignored.
				for (int i = 0; i < repeatList.size(); i++) {
					if (i == 0 && repeatList.get(i) == 1) {
						repeatStr += "周一 ";
						remindWeeks |= 0x01 << 6;
					} else if (i == 1 && repeatList.get(i) == 1) {
						repeatStr += "周二 ";
						remindWeeks |= 0x01 << 5;
					} else if (i == 2 && repeatList.get(i) == 1) {
						repeatStr += "周三 ";
						remindWeeks |= 0x01 << 4;
					} else if (i == 3 && repeatList.get(i) == 1) {
						repeatStr += "周四 ";
						remindWeeks |= 0x01 << 3;
					} else if (i == 4 && repeatList.get(i) == 1) {
						repeatStr += "周五 ";
						remindWeeks |= 0x01 << 2;
					} else if (i == 5 && repeatList.get(i) == 1) {
						repeatStr += "周六 ";
						remindWeeks |= 0x01 << 1;
					} else if (i == 6 && repeatList.get(i) == 1) {
						repeatStr += "周日 ";
						remindWeeks |= 0x01;
					}
				}
				repeatTv.setText(repeatStr);
			}
		}
	}

	/**
	 * Runs the add request off the main thread. Its results reach the UI only as MyHandler
	 * messages 1, 2 or 9001 to 9004.
	 */
	class AddNotificationThread extends Thread {
		private String userId;
		private String remindWeeks;
		private String remindTime;
		private String active;

		public AddNotificationThread(String userId, String remindWeeks,
				String remindTime, String active) {
			this.userId = userId;
			this.remindWeeks = remindWeeks;
			this.remindTime = remindTime;
			this.active = active;
		}

		public void run() {
			// An unreadable reply counts as a failed add; a ReLoginException shows its message.
			try {
				int code = cupbiz.AddNotification(userId, remindName,
						remindWeeks, remindTime, active, "10003");
				// A return code of 0 is success (message 1); any other code becomes message 2.
				if (code == 0) {
					sendException(null, 1);
				} else {
					sendException(null, 2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendException(null, 2);
			} catch (NetworkException e) {
				// Network, timeout and no-response failures map to codes 9001 to 9003, and the
				// handler shows each as a fixed string resource.
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001)
						.sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002)
						.sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003)
						.sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// The exception travels in msg.obj so the handler can show its own message.
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			}
		};
	}

	/**
	 * Follows the add thread's reporting scheme, but success and failure are messages 3 and 4, and
	 * the name and reminder id are passed in explicitly.
	 */
	class ModifyNotificationThread extends Thread {
		private String userId;
		private String remindId;
		private String remindName;
		private String remindWeeks;
		private String remindTime;
		private String active;

		public ModifyNotificationThread(String userId, String remindId,
				String remindName, String remindWeeks, String remindTime,
				String active) {
			this.userId = userId;
			this.remindId = remindId;
			this.remindName = remindName;
			this.remindWeeks = remindWeeks;
			this.remindTime = remindTime;
			this.active = active;
		}
		@Override
		public void run() {
			try {
				int code = cupbiz.ModifyNotification(userId, remindId,
						remindName, remindWeeks, remindTime, active,
						"10003");
				if (code == 0) {
					sendException(null, 3);
				} else {
					sendException(null, 4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendException(null, 4);
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001)
						.sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002)
						.sendToTarget();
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
		};

	}

	/**
	 * Created in onCreate, so it runs on the main looper. Each message first hides the progress
	 * dialog. If the activity has already been collected, the message is dropped.
	 */
	class MyHandler extends Handler {
		private WeakReference<AddNotificationActivity> mActivity;

		public MyHandler(AddNotificationActivity activity) {
			mActivity = new WeakReference<AddNotificationActivity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			Intent intent;
			final AddNotificationActivity activity = mActivity.get();
			if (activity != null) {
				activity.hideDialog();
				switch (msg.what) {
				case 1:
					// 添加成功
					remindId = AppPreferencesUtils.getString(mContext,
							"remindId");
					int myid = Integer.parseInt(remindId);
					// Schedules one alarm per selected day. All of them share the request code,
					// and the action name keeps them apart.
					for (int i = 0; i < repeatList.size(); i++) {

						if (i == 0 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 1, "monday");
						} else if (i == 1 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 2, "tuesday");
						} else if (i == 2 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 3, "wednesday");
						} else if (i == 3 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 4, "thursday");
						} else if (i == 4 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 5, "friday");
						} else if (i == 5 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 6, "saturday");
						} else if (i == 6 && repeatList.get(i) == 1) {
							setNotification(myid, "" + 7, "sunday");
						}

					}

					intent = new Intent();
					// Result 1 tells the caller a reminder was added; result 2 below signals a
					// modify.
					activity.setResult(1, intent);
					activity.finish();
					break;
				case 2:
					// 添加失败
					Toast.makeText(activity, "添加失败，请稍后重试!",
							Toast.LENGTH_SHORT).show();
					break;

				case 3:
					// 修改成功
					// The pref still holds the old days here, so their alarms go first.
					AlarmUtils.cancelRemind(mContext, remindId);
					// New alarms use the time now on the picker and the edit model's id, parsed
					// again for each day.
					for (int i = 0; i < repeatList.size(); i++) {

						if (i == 0 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 1,
									"monday");
						} else if (i == 1 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 2,
									"tuesday");
						} else if (i == 2 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 3,
									"wednesday");
						} else if (i == 3 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 4,
									"thursday");
						} else if (i == 4 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 5,
									"friday");
						} else if (i == 5 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 6,
									"saturday");
						} else if (i == 6 && repeatList.get(i) == 1) {
							setNotification(Integer.valueOf(remindId), "" + 7,
									"sunday");
						}

					}

					intent = new Intent();
					activity.setResult(2, intent);
					activity.finish();
					break;
				case 4:
					Toast.makeText(activity, "修改提醒失败，请稍后重试!",
							Toast.LENGTH_SHORT).show();
					break;
				case 9001:
					ToastUtils.showShort(mContext,
							getString(R.string.network_instability));
					break;
				case 9002:
					ToastUtils.showShort(mContext,
							getString(R.string.network_timeout));
					break;
				case 9003:
					ToastUtils.showShort(mContext,
							getString(R.string.server_not_response));
					break;
				case 9004:
					// This message is only sent by sendException with a BusinessException or
					// ReLoginException in msg.obj.
					Exception e = (Exception) msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;
				case 9000:
					// Expects msg.obj to hold the text to show.
					ToastUtils.showShort(mContext, msg.obj.toString());
					break;
				}

			}
		}
	}

	private void sendException(Exception e, int what) {
		// Packs an optional exception and a message code into a pooled Message for mHandler. Plain
		// result codes pass a null exception.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void initDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Only unset values are filled, so a time already chosen survives another call. The
		// listener set below then tracks every later picker change.
		if (mHour == -1 && mMinute == -1) {
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
		}

		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);
		mTimePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;
					}
				});
	}

	/**
	 * 设置通知
	 */
	private void setNotification(int id, String dateValue, String actionName) {


		// 用AlarmManager设置通知闹钟
		// 构造Intent，指明要执行的动作，即广播给AlarmReceiver
		Intent intent = new Intent(BluetoothCupApplication.getContext(),
				AlarmReceiver.class);
		// The action makes each weekday's PendingIntent distinct. Intent matching compares
		// actions, so one request code with "monday" and "tuesday" yields two separate alarms.
		intent.setAction(actionName);
		// With flags 0, a matching existing PendingIntent is reused, so scheduling the same day
		// again makes AlarmManager replace that day's earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(
				BluetoothCupApplication.getContext(), id, intent, 0);

		// 设置启动闹钟及启动时间
		long firstTime = SystemClock.elapsedRealtime();
		long systemTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(System.currentTimeMillis());
		// Setting the zone after the instant keeps the instant, so the hour and minute set below
		// are GMT+8 wall-clock values.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// 选择的定时时间
		long selectTime = calendar.getTimeInMillis();

		// 如果当前时间大于设置的时间，则把设置的时间加上24小时（单位毫秒）
		if (systemTime > selectTime) {
			// Example: at 20:00 with 07:30 chosen, today's 07:30 has already passed, so tomorrow's
			// is used. The delay is then 11.5 hours, or 41,400,000 ms.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = calendar.getTimeInMillis(); // 在点击设置时的时间的基础上加上24小时
		}
		// 计算现在时间到设定时间的时间差
		long time = selectTime - systemTime;
		// A chosen time equal to the current moment is not pushed forward, giving a zero delay and
		// an alarm that fires at once.
		firstTime += time;

		// 进行闹铃注册，每天重复，接收器只在当天星期响铃
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm runs on the elapsed-realtime clock, so the wall-clock delay is added to the
		// current uptime; changing the device clock afterwards does not move it.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				AlarmManager.INTERVAL_DAY, sender);
	}
}
