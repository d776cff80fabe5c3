/*
 * Runs a three-step password reset screen: the user enters a phone number or email, then a
 * verification code, then a new password, and each step is sent to RegisterBiz from a worker
 * thread. The worker threads touch no views; they post an integer code to LoginHandler, which
 * hides the progress dialog and then switches panels or shows a toast. Codes 1–3 answer the
 * account request, 4 is a countdown tick, 5–7 answer the code check, 8–9 answer the password
 * update, and 9000–9004 report exceptions. The later requests read userNameStr, which only the
 * step-one click sets, so step one must run first.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.RegisterBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.StringUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private Button nextBtn, next2Btn, finishBtn;

	private ImageView backIv;

	private EditText userNameEt, verificationEt, newpasswordEt;

	private TextView timeTv;

	private RegisterBiz mRegisterBiz;

	private LoginHandler mHandler;

	private LinearLayout stepOneLl, stepTwoLl, stepThreeLl;

	protected CustomProgressDialog mShowDialog;

	/**
	 * userNameStr is written by the step-one click and read by the code check, the resend link and
	 * the update thread; userPass is read only by the update thread.
	 */
	private String userNameStr, userPass, verificationStr;

	private Resources mResources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgetpassword);
		// If the constructor throws ReLoginException, mRegisterBiz stays null; of the request
		// paths, only getPassWord checks for null.
		try {
			mRegisterBiz = new RegisterBiz(this);
		} catch (ReLoginException e1) {
			e1.printStackTrace();
		}
		mContext = this;
		mResources = getResources();
		// Created here on the main thread, so handleMessage runs on the UI thread and may update
		// views for messages posted from worker threads.
		mHandler = new LoginHandler(this);

		backIv = (ImageView) findViewById(R.id.backIv);
		userNameEt = (EditText) findViewById(R.id.userNameEt);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		stepOneLl = (LinearLayout) findViewById(R.id.stepOneLl);
		stepTwoLl = (LinearLayout) findViewById(R.id.stepTwoLl);
		stepThreeLl = (LinearLayout) findViewById(R.id.stepThreeLl);
		verificationEt = (EditText) findViewById(R.id.verificationEt);
		timeTv = (TextView) findViewById(R.id.timeTv);
		next2Btn = (Button) findViewById(R.id.next2Btn);
		newpasswordEt = (EditText) findViewById(R.id.newpasswordEt);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		backIv.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		next2Btn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		// timeTv is routed to onClick, which has no case for it, so taps do nothing until the
		// countdown's zero tick installs its own listener.
		timeTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.nextBtn:// 验证帐户注册行为是否通过

			// Checks run in order (empty, then phone or email format, then network), and each
			// failure shows its own toast and sends no request.
			userNameStr = userNameEt.getEditableText().toString().trim();
			if (TextUtils.isEmpty(userNameStr)) {
				Toast.makeText(this, "亲，账号不能为空哦!", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isPhoneNum(userNameStr)
					|| StringUtils.isEmail(userNameStr)) {
				if (NetworkHelper.isNetworkAvailable(this)) {
					getPassWord(userNameStr);
				} else {
					Toast.makeText(this, "当前网络不可用，请查看您的网络!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号或者邮箱地址!",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.next2Btn:// 验证码行为是否通过

			verificationStr = verificationEt.getEditableText().toString()
					.trim();
			if (TextUtils.isEmpty(verificationStr)) {
				Toast.makeText(mContext, "验证码不能为空哦！", Toast.LENGTH_SHORT)
						.show();
			} else if (NetworkHelper.isNetworkAvailable(this)) {
				// The dialog is shown before the thread starts, and the handler's hideDialog on
				// the reply dismisses it.
				showDialog();
				new checkVeriCodeThread(verificationStr).start();
			} else {
				ToastUtils.showShort(this, "网络部可用，请检查您的网络！");
			}
			break;
		case R.id.finishBtn:// 验证密码的行为是否通过
			userPass = newpasswordEt.getEditableText().toString().trim();
			if (TextUtils.isEmpty(userPass)) {
				Toast.makeText(this, "亲，密码不能为空哦!", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (StringUtils.isNumChar(userPass)) {
					// Accepts lengths 6 to 20 inclusive. For example, "abc123" (6 characters)
					// passes, while a 5- or 21-character input gets the length toast.
					if (userPass.length() > 5 && userPass.length() < 21) {
						if (NetworkHelper.isNetworkAvailable(this)) {
							showDialog();
							new updatePassWordThread().start();
						} else {
							Toast.makeText(this, "网络不可用，请查看您的网络!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "亲，密码必须为6到20位的数字或者字母!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "亲，密码必须为数字或者字母哦~", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}

	class updatePassWordThread extends Thread {

		@Override
		public void run() {
			try {
				Log.i("tracer", "--updatePassWordThread--password_random--");
				// The code sent with the update is the value stored under password_random in
				// preferences, not the text typed in step two.
				String verifyCode = AppPreferencesUtils.getString(mContext,
						"password_random");

				// 0 posts 8, which shows a success toast and closes the screen; any other response
				// posts 9.
				int responseCode = mRegisterBiz.updatePassWord(userNameStr,
						userPass, verifyCode, "10003");
				if (responseCode == 0) {
					sendException(null, 8);
				} else {
					sendException(null, 9);
				}
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9000);
			}
		}
	}

	class checkVeriCodeThread extends Thread {
		private String verificationStr;

		/**
		 * The code is copied at construction, so later edits to the field or the input box do not
		 * change this request.
		 */
		public checkVeriCodeThread(String verificationStr) {
			this.verificationStr = verificationStr;
		}

		@Override
		public void run() {

			try {

				int responseCode = mRegisterBiz.checkPassWordVerifyCodeDS(userNameStr,
						verificationStr, "10003");
				// 0 advances to step three (5), 1301 means a wrong code (6), and any other value
				// gives a generic failure (7).
				if (responseCode == 0) {
					sendException(null, 5);
				} else if (responseCode == 1301) {
					sendException(null, 6);
				} else {
					sendException(null, 7);
				}
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9000);
			}
		}
	}

	class LoginHandler extends Handler {

		private WeakReference<ForgetPasswordActivity> mActivity;

		public LoginHandler(ForgetPasswordActivity activity) {
			mActivity = new WeakReference<ForgetPasswordActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			final ForgetPasswordActivity activity = mActivity.get();
			// Once the activity has been collected, the message is dropped with no UI change.
			if (activity != null) {

				// Runs for every message, including each countdown tick, so any dialog open at a
				// tick is dismissed.
				activity.hideDialog();
				switch (msg.what) {

				case 1:

					Toast.makeText(activity, "密码已经发送到您的手机或者邮箱，请注意查收!",
							Toast.LENGTH_SHORT).show();

					stepOneLl.setVisibility(View.GONE);
					stepTwoLl.setVisibility(View.VISIBLE);
					stepThreeLl.setVisibility(View.GONE);

					// Each code 1 starts a new countdown. The resend link becomes active only
					// after the previous countdown has sent its final zero tick and ended, so two
					// countdowns never run together.
					startCountdown();

					break;

				case 2:
					Toast.makeText(activity, "手机号码或邮箱未注册!",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(activity, "发送验证信息失败!", Toast.LENGTH_SHORT)
							.show();
					break;

				case 4:
					// obj carries the remaining seconds as an Integer, as boxed by startCountdown.
					int secondsLeft = (Integer) msg.obj;

					// At zero, the label is made clickable again and this listener replaces the
					// activity as timeTv's click handler. Otherwise the label is grey and shows
					// the seconds left; for example, 57 shows the resend text followed by (57 and
					// the "after" string).
					if (secondsLeft == 0) {
						timeTv.setClickable(true);
						timeTv.setText(mContext
								.getResources()
								.getString(
										R.string.verification_email_activity_resend));
						timeTv.setTextColor(activity.getResources().getColor(
								R.color.text_color));
						timeTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (NetworkHelper
										.isNetworkAvailable(activity)) {
									activity.showDialog();
									// GetVerifyCodeThread maps responses to codes 1–3 the same way
									// getPassWord does, so a successful resend returns to case 1
									// and restarts the countdown.
									new GetVerifyCodeThread(userNameStr)
											.start();
								} else {
									ToastUtils.showShort(activity,
											"网络部可用，请检查您的网络！");
								}
							}
						});
					} else {
						timeTv.setClickable(false);
						timeTv.setTextColor(activity.getResources().getColor(
								R.color.darkgray));
						timeTv.setText(mContext
								.getResources()
								.getString(
										R.string.verification_email_activity_resend)
								+ "("
								+ secondsLeft
								+ ""
								+ mContext
										.getResources()
										.getString(
												R.string.verification_email_activity_after) + ")");
					}

					break;
				case 5:
					stepThreeLl.setVisibility(View.VISIBLE);
					stepOneLl.setVisibility(View.GONE);
					stepTwoLl.setVisibility(View.GONE);
					break;
				case 6:
					Toast.makeText(activity, "验证码错误!", Toast.LENGTH_SHORT)
							.show();
					break;
				case 7:
					Toast.makeText(activity, "验证出现问题，请稍后重试!",
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					Toast.makeText(activity, "修改密码成功!", Toast.LENGTH_SHORT)
							.show();
					finish();
					break;
				case 9:
					Toast.makeText(activity, "修改密码失败，请稍后重试!",
							Toast.LENGTH_SHORT).show();
					break;
				case 9000:
					// Shows the exception's toString, which per Throwable includes its class name
					// before the message.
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
					// obj is the BusinessException passed by sendException, and only its message
					// is shown.
					Exception ee = (Exception) msg.obj;
					ToastUtils.showShort(activity, ee.getMessage());
					break;

				default:
					break;
				}
			}
		}
	}

	class GetVerifyCodeThread extends Thread {
		private String contentStr;

		public GetVerifyCodeThread(String contentStr) {
			this.contentStr = contentStr;
		}

		@Override
		public void run() {
			try {
				int responseCode = mRegisterBiz.getUserPass(contentStr,
						"10003");
				// Logged under the tracer tag before the response is mapped to codes 1–3.
				Log.i("tracer", "--GetVerifyCodeThread--responseCode"
						+ responseCode);
				if (responseCode == 0) {

					sendException(null, 1);
				} else if (responseCode == 1001) {
					sendException(null, 2);

				} else {

					sendException(null, 3);

				}

			} catch (NetworkException e) {

				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001).sendToTarget();

			} catch (NetworkTimeoutException e) {

				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();

			} catch (ServerNotResponseException e) {

				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();

			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9000);
			}

		}
	}

	/**
	 * Packs a status code and an optional exception into one message; plain status codes pass null
	 * as the exception.
	 */
	private void sendException(Exception e, int what) {
		Message msg = Message.obtain();

		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	// Counts down the resend delay, posting one tick per second to the handler
	private void startCountdown() {
		new Thread() {
			@Override
			public void run() {
				// Sends 121 ticks, counting from 120 down to 0. Because the sleep comes before
				// each send, the first tick (120) arrives after about one second and the zero tick
				// after about 121 seconds.
				for (int i = 120; i >= 0; i--) {
					try {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = i;

						Thread.sleep(1000);
						mHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Shows the dialog and then makes the account request off the main thread. If mRegisterBiz is
	 * null, nothing is posted to the handler.
	 */
	private void getPassWord(final String strPhone) {
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 忘记密码
				 **/
				int responsecode;
				try {
					if (null != mRegisterBiz) {
						responsecode = mRegisterBiz.getUserPass(strPhone,
								"10003");
						if (responsecode == 0) {
							sendException(null, 1);
						} else if (responsecode == 1001) {
							sendException(null, 2);
						} else {
							sendException(null, 3);
						}
					}
				} catch (ReLoginException e1) {
					// A ReLoginException is shown as a toast (9000), as in the worker threads.
					sendException(e1, 9000);
				} catch (BusinessException e) {
					sendException(e, 9004);
				} catch (NetworkException e) {
					// Unlike the worker classes, these network failures pass the exception as obj,
					// but cases 9001–9003 ignore obj and show fixed strings.
					sendException(e, 9001);
				} catch (NetworkTimeoutException e) {
					sendException(e, 9002);
				} catch (ServerNotResponseException e) {
					sendException(e, 9003);
				}
			}
		}).start();
	}

}
