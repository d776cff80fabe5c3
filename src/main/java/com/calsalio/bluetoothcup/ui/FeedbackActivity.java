package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Collects written feedback and submits it for the last logged-in user on a background thread.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ImageView backIv;
	private EditText contentEt;
	private Button commitBtn;
	private MyHandler mHandler;
	private UserInfoBiz biz;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		mContext = this;
		mHandler = new MyHandler(this);
		biz = new UserInfoBiz(mContext);

		backIv = (ImageView)findViewById(R.id.backIv);
		contentEt = (EditText)findViewById(R.id.contentEt);
		commitBtn = (Button)findViewById(R.id.commitBtn);
		// Read once at creation, so every submission from this screen uses this id.
		userId = AppPreferencesUtils.getString(this, "last_login_user_id");
		backIv.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	/**
	 * Inner class, so it uses the activity's biz, mContext and mHandler; it sends results as
	 * messages and never touches views itself.
	 */
	class feedBackThread extends Thread {
		private String userId;
		private String content;

		public feedBackThread(String userId, String content) {
			this.userId = userId;
			this.content = content;
		}

		@Override
		public void run() {
			try {
				int code = biz.feedback(userId, content, "10003");
				// Only a return code of 0 counts as success; any other code becomes message 2.
				if (code == 0) {
					// 提交成功
					sendException(null, 1);
				} else {
					sendException(null, 2);
				}
			} catch (NetworkException e) {
				// Network, timeout and no-response failures send codes 9001 to 9003 with no
				// payload, and the handler turns them into string resources.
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
				// Shares code 9004 with BusinessException, so the handler toasts this exception's
				// message.
				sendException(e, 9004);
			} catch (JsonParseException e) {
				e.printStackTrace();
				// Parse failures are reported to the user the same way as a nonzero return code.
				sendException(null, 2);
			} catch (JSONException e) {
				e.printStackTrace();
				sendException(null, 2);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			this.finish();
			break;
		case R.id.commitBtn: {
			// Trimming makes input of only whitespace count as empty.
			String content = contentEt.getEditableText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				if (NetworkHelper.isNetworkAvailable(mContext)) {
                    // The dialog is shown only when a request actually starts. Each outcome the
                    // thread catches sends a message, and handling any message hides the dialog.
                    showDialog();
					new feedBackThread(userId, content).start();
				} else {
					Toast.makeText(FeedbackActivity.this, "网络异常，请查看您的网络!", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(FeedbackActivity.this, "亲，请输入您要反馈的意见信息!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
		}

	}

	private void sendException(Exception e, int msgId) {
		// Codes that carry no exception are sent with a null obj.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = msgId;
		mHandler.sendMessage(msg);
	}

	class MyHandler extends Handler {
		/**
		 * Weak, so a message that arrives late does not keep a closed activity alive; once the
		 * reference is cleared, the message is ignored.
		 */
		private WeakReference<FeedbackActivity> mActivity;

		public MyHandler(FeedbackActivity activity) {
			mActivity = new WeakReference<FeedbackActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedbackActivity activity = mActivity.get();
			if (activity != null) {
				// Runs for every code, including 153, which shows the dialog again just after.
				activity.hideDialog();
				switch (msg.what) {
				case 1:
					Toast.makeText(activity, "提交成功，感谢您的宝贵意见!", Toast.LENGTH_SHORT).show();
					// Success closes the screen; failure codes leave it open so the text can be
					// sent again.
					FeedbackActivity.this.finish();
					break;
				case 2:
					Toast.makeText(activity, "请求失败，请稍后重试!", Toast.LENGTH_SHORT).show();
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
				case 9004: {
					// The obj here is the exception that sendException attached.
					Exception e = (Exception)msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;
				}
					case 9000:
						// Expects a non-null obj, whose text becomes the toast.
						ToastUtils.showShort(mContext, msg.obj.toString());
						break;
					case 153:
						showDialog();
						break;
				default:
					break;
				}
			}
		}
	}
}
