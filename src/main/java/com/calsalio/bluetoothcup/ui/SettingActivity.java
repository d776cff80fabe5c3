/*
 * Settings screen that shows either a profile card or a login prompt, depending on whether the
 * "last_login_user_id" preference is empty. The profile values are read from app preferences into
 * fields and copied onto the views. The click handler opens sub-screens, and several of them are
 * refused until a user id is stored. Logout removes the stored keys, switches the panels to the
 * logged-out state and, on a background thread, asks the server to unbind this device's push
 * registration. Results from the login and user-info screens (request 1) re-read the login state,
 * and results from the plan screen (request 2) update the plan text.
 */
package com.calsalio.bluetoothcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.calsalio.baidupush.BaiduPushBiz;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout notificationRe, planRe , deviceManagerRe, moreRe,
			notLoggedRe, loggedRe, exitRe;
	private Button logginBtn;
	private ImageView backIv, sexIv;
	private Context mContext;
	private TextView planTv, nameTv, ageTv, highTv, weightTv;
	private CircleRemoteImageView userIv;
	/**
	 * Copies of preference values, filled by initLoginedInfo; userId is also read by unBindThread,
	 * and logout does not clear it, so the unbind request still carries the id of the user who
	 * just logged out.
	 */
	private String userId, planWaterNum, nickName, high, weight, birthday, sex,
			avater, envStr;
	private BaiduPushBiz mBaiduPushBiz;
	private int age;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Read before init() because init() picks which panel to show from this value.
		userId = AppPreferencesUtils.getString(this, "last_login_user_id");
		mContext = this;
		backIv = (ImageView) findViewById(R.id.backIv);
		userIv = (CircleRemoteImageView) findViewById(R.id.userIv);
		loggedRe = (RelativeLayout) findViewById(R.id.loggedRe);
		notLoggedRe = (RelativeLayout) findViewById(R.id.notLoggedRe);
		notificationRe = (RelativeLayout) findViewById(R.id.notificationRe);
		planRe = (RelativeLayout) findViewById(R.id.planRe);
		deviceManagerRe = (RelativeLayout) findViewById(R.id.deviceManagerRe);
		moreRe = (RelativeLayout) findViewById(R.id.moreRe);
		exitRe = (RelativeLayout) findViewById(R.id.exitRe);
		logginBtn = (Button) findViewById(R.id.logginBtn);
		planTv = (TextView) findViewById(R.id.planTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		sexIv = (ImageView) findViewById(R.id.sexIv);
		ageTv = (TextView) findViewById(R.id.ageTv);
		highTv = (TextView) findViewById(R.id.highTv);
		weightTv = (TextView) findViewById(R.id.weightTv);

		loggedRe.setOnClickListener(this);
		notificationRe.setOnClickListener(this);
		planRe.setOnClickListener(this);
		deviceManagerRe.setOnClickListener(this);
		moreRe.setOnClickListener(this);
		logginBtn.setOnClickListener(this);
		exitRe.setOnClickListener(this);
		backIv.setOnClickListener(this);
		// Runs after every findViewById above, because it changes the visibility of those views.
		init();

	}

	private void init() {
		// A null or empty id shows only the login prompt, and the exit row is hidden as well.
		if (!TextUtils.isEmpty(userId)) {
			initLoginedInfo();
		} else {
			notLoggedRe.setVisibility(View.VISIBLE);
			loggedRe.setVisibility(View.GONE);
			exitRe.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backIv:
			finish();
			overridePendingTransition(R.anim.finish_alpha_action,
					R.anim.finish_scale_action);
			break;
		case R.id.notificationRe:
			// The preference is read again here instead of using the userId field, so a logout
			// done on this screen, which removes the key but leaves the field set, blocks these
			// entries at once.
			if (TextUtils.isEmpty(AppPreferencesUtils.getString(this,
					"last_login_user_id"))) {
				Toast.makeText(mContext, "您还没有登录,请先登录!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent notificationIntent = new Intent(this,
					NotificationActivity.class);
			startActivity(notificationIntent);
			break;
		case R.id.loggedRe:
			Intent userInfoIntent = new Intent(this, UserInfoActivity.class);
			// Shares request code 1 with login, so on return onActivityResult re-reads the login
			// state in both cases, whatever the result code.
			startActivityForResult(userInfoIntent, 1);
			break;
		case R.id.logginBtn:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("comeFlag", "setting");
			startActivityForResult(loginIntent, 1);
			break;
		case R.id.planRe:
			if (TextUtils.isEmpty(AppPreferencesUtils.getString(this,
					"last_login_user_id"))) {
				Toast.makeText(mContext, "您还没有登录,请先登录!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent planIntent = new Intent(this, PlanActivity.class);
			// Request code 2 expects the new plan amount back as the string extra "data".
			startActivityForResult(planIntent, 2);
			break;
		case R.id.deviceManagerRe:
			if (TextUtils.isEmpty(AppPreferencesUtils.getString(this,
					"last_login_user_id"))) {
				Toast.makeText(mContext, "您还没有登录,请先登录!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent bingdingIntent = new Intent(this,
					DevicesManagerActivity.class);
			startActivity(bingdingIntent);
			break;
		case R.id.moreRe:
			if (TextUtils.isEmpty(AppPreferencesUtils.getString(this,
					"last_login_user_id"))) {
				Toast.makeText(mContext, "您还没有登录,请先登录!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent moreIntent = new Intent(this, MoreActivity.class);
			startActivity(moreIntent);
			break;

		case R.id.exitRe:
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("您确定要注销吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming logout stops push work first and then removes
									// each stored profile, plan, reminder and cup key, so later
									// screens see no logged-in user.
									PushManager.stopWork(mContext);
									AppPreferencesUtils.removeKey(mContext,
											"last_login_user_id");
									AppPreferencesUtils.removeKey(mContext,
											"nickName");
									AppPreferencesUtils.removeKey(mContext,
											"high");
									AppPreferencesUtils.removeKey(mContext,
											"weight");
									AppPreferencesUtils.removeKey(mContext,
											"birthday");
									AppPreferencesUtils.removeKey(mContext,
											"sex");
									AppPreferencesUtils.removeKey(mContext,
											"env");
									AppPreferencesUtils.removeKey(mContext,
											"avater");
									AppPreferencesUtils.removeKey(mContext,
											"age");
									AppPreferencesUtils.removeKey(mContext,
											"planWaterNum");
									AppPreferencesUtils.removeKey(mContext,
											"voiceFlag");
									AppPreferencesUtils.removeKey(mContext,
											"remindId");
									AppPreferencesUtils.removeKey(mContext,
											"FriendNotificationFlag");
									AppPreferencesUtils.removeKey(mContext,
											"FriendNotificationFlag");
									AppPreferencesUtils.removeKey(mContext,
											"cup_power");
									AppPreferencesUtils.removeKey(mContext,
											"cupId");

									try {
										// run() in unBindThread calls this object, so it is
										// created before the thread starts; a failure here is only
										// printed.
										mBaiduPushBiz = new BaiduPushBiz(
												mContext);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The unbind call runs off the main thread and can throw
									// network exceptions, so the panels switch to logged-out right
									// away without waiting for the server.
									new unBindThread().start();
									notLoggedRe.setVisibility(View.VISIBLE);
									loggedRe.setVisibility(View.GONE);
									exitRe.setVisibility(View.GONE);
									// Puts back the default plan text, because the stored plan
									// amount has just been removed.
									planTv.setText("帮助您有计划的饮水");
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling only closes the dialog and leaves every stored
									// key in place.
									dialog.cancel();
								}
							}).create().show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. For example, coming back from login with an id stored
		// fills the profile, and an empty id shows the login prompt.
		if (requestCode == 1) {
			userId = AppPreferencesUtils.getString(this,
					"last_login_user_id");
			if (TextUtils.isEmpty(userId)) {
				notLoggedRe.setVisibility(View.VISIBLE);
				loggedRe.setVisibility(View.GONE);
			} else {
				initLoginedInfo();
			}
		} else if (requestCode == 2) {
			if (data != null) {
				String waterStr = data.getStringExtra("data");
				// Appends the unit to the returned amount, for example "2000" becomes "2000ml".
				planTv.setText(waterStr + "ml");
			}
		}
	}

	private void initLoginedInfo() {
		// Shows the profile and exit rows and hides the login prompt before filling values,
		// because it is called both at start and after returning from login.
		loggedRe.setVisibility(View.VISIBLE);
		exitRe.setVisibility(View.VISIBLE);
		notLoggedRe.setVisibility(View.GONE);
		planWaterNum = AppPreferencesUtils
				.getString(mContext, "planWaterNum");
		nickName = AppPreferencesUtils.getString(mContext, "nickName");
		high = AppPreferencesUtils.getString(mContext, "high");
		weight = AppPreferencesUtils.getString(mContext, "weight");
		birthday = AppPreferencesUtils.getString(mContext, "birthday");
		sex = AppPreferencesUtils.getString(mContext, "sex");
		avater = AppPreferencesUtils.getString(mContext, "avater");
		envStr = AppPreferencesUtils.getString(mContext, "env");
		// Read as an int, unlike the other values, and written to ageTv below without an emptiness
		// check.
		age = AppPreferencesUtils.getInt(mContext, "age");

		// Each value overwrites its view only when it is non-empty; otherwise the view keeps its
		// current text or image. For example, a height of "170" becomes "身高：170cm".
		if (!TextUtils.isEmpty(avater)) {
			userIv.setDefaultImageResource(R.drawable.iv_user_default);
			userIv.setImageUrl(avater);
		}
		if (!TextUtils.isEmpty(nickName)) {
			nameTv.setText(nickName);
		}

		if (!TextUtils.isEmpty(high)) {
			highTv.setText("身高：" + high + "cm");
		}

		if (!TextUtils.isEmpty(weight)) {
			weightTv.setText("体重：" + weight + "kg");
		}

		ageTv.setText(age + "岁");

		if (!TextUtils.isEmpty(sex)) {
			// "1" selects the male icon and any other non-empty value selects the female icon.
			if (sex.equals("1")) {
				sexIv.setImageResource(R.drawable.iv_sex_male);
			} else {
				sexIv.setImageResource(R.drawable.iv_sex_female);
			}
		}

		if (!TextUtils.isEmpty(planWaterNum)) {
			planTv.setText(planWaterNum + "ml");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen, using the same animation as the back
		// icon. Every key, back or not, is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.finish_alpha_action,
					R.anim.finish_scale_action);
		}
		return true;
	}

	/**
	 * Reads the stored push device and channel ids and sends them with userId to the unbind call.
	 * A result of 0 stops push work again. Network, timeout, server and business errors are
	 * logged, and a re-login error is only printed.
	 */
	class unBindThread extends Thread {
		public void run() {
			try {
				String push_deviceid = AppPreferencesUtils.getString(mContext,
						"push_deviceid");
				String push_channelid = AppPreferencesUtils.getString(mContext,
						"push_channelid");
				int result = mBaiduPushBiz.baiduPushUnBindInfo(userId,
						push_deviceid, push_channelid, "10003");
				Log.i("dev", "0126--myPush--baiduPushUnBindInfo result=="
						+ result);
				if (result == 0) {
					PushManager.stopWork(mContext);
				}
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

}
