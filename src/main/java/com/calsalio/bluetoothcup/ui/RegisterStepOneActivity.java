/*
 * First registration screen: collects a phone number or e-mail address, checks its format and
 * sends it to the server before moving on. The user switches between the phone and e-mail inputs
 * with registerModeTv. The Next button validates whichever input is visible, records its kind in
 * styleFlag and runs GetVerifyCodeThread. That thread posts a result code to LoginHandler on the
 * main thread, which opens RegisterStepTwoActivity with the contact and its kind on success, or
 * shows a toast otherwise.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.RegisterBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.StringUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private Button nextBtn;
    private RelativeLayout telRe;
    private RelativeLayout emailRe;
    private EditText telEt;
    private EditText eEt;
    /**
     * Last value read from the visible input. When the server answers, the handler reads this
     * field, not the thread's copy, to pass it to the next screen.
     */
    private String contentStr;
    /**
     * Either "tel" or "email", defaulting to "tel"; it is set only after the input passes
     * validation.
     */
    private String styleFlag = "tel";
    private TextView registerModeTv;
    private RegisterBiz mRegisterBiz;
    private LoginHandler mHandler;
    protected CustomProgressDialog mShowDialog;
    private Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_one);
        // The RegisterBiz constructor declares ReLoginException, which is only printed here.
        try {
            mRegisterBiz=new RegisterBiz(this);
        } catch (ReLoginException e) {
            e.printStackTrace();
        }
        mResources = getResources();
        mHandler = new LoginHandler(this);
        backIv = (ImageView) findViewById(R.id.backIv);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        telRe = (RelativeLayout) findViewById(R.id.telRe);
        emailRe = (RelativeLayout) findViewById(R.id.emailRe);
        telEt = (EditText) findViewById(R.id.telEt);
        eEt = (EditText) findViewById(R.id.eEt);
        registerModeTv = (TextView) findViewById(R.id.registerModeTv);
        nextBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        registerModeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.nextBtn:
                // isShown is true only when telRe and all its ancestors are visible, so this
                // follows the toggle below: the phone field when telRe is visible, otherwise the
                // e-mail field.
                if (telRe.isShown()) {
                    contentStr = telEt.getEditableText().toString().trim();
                    // trim runs first, so input made only of spaces counts as empty. Empty and
                    // badly formatted input get separate toasts and return before any network
                    // call.
                    if (TextUtils.isEmpty(contentStr)) {
                        Toast.makeText(this, "手机号码不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!StringUtils.isPhoneNum(contentStr)) {
                        Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    styleFlag = "tel";
                } else {
                    contentStr = eEt.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(contentStr)) {
                        Toast.makeText(this, "邮箱地址不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!StringUtils.isEmail(contentStr)) {
                        Toast.makeText(this, "请输入正确的邮箱地址哦！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    styleFlag = "email";
                }
                // The dialog is shown only when a request really starts; the handler hides it on
                // whatever code the thread sends back.
                if (NetworkHelper.isNetworkAvailable(this)) {
                    showDialog();
                    // The thread gets its own copy of the value, so the request uses what was
                    // validated on this click.
                    new GetVerifyCodeThread(contentStr).start();
                } else {
                    ToastUtils.showShort(this, "网络不可用，请检查您的网络！");
                }
                break;
            case R.id.registerModeTv:
                // Swaps which input is visible and relabels the toggle; text typed into the hidden
                // field stays there.
                if (telRe.isShown()) {
                    telRe.setVisibility(View.GONE);
                    emailRe.setVisibility(View.VISIBLE);
                    registerModeTv.setText("使用手机号注册");
                } else {
                    telRe.setVisibility(View.VISIBLE);
                    emailRe.setVisibility(View.GONE);
                    registerModeTv.setText("使用邮箱注册");
                }
                break;
            default:
                break;
        }
    }
    /*--------------------------------------------------------------------------------
	 * 消息处理
	 -------------------------------------------------------------------------------*/
    private static final int MSG_SERVER_SUCCESS = 1;
    /**
     * Result codes posted by GetVerifyCodeThread, with the 9000 range below for service
     * exceptions; the values only need to be distinct for the handler's switch.
     */
    private static final int MSG_ERROR_CONETNT = 2;
    private static final int MSG_VERTIFY_FAIL = 3;

    /**
     * 异常信息
     */
    private static final int SHOW_SHORT_TOAST = 9000;

    private static final int NETWORK_INSTABILITY = 9001;
    private static final int NETWORK_TIMEOUT = 9002;
    private static final int NETWORK_NOT_RESPONSE = 9003;
    private static final int BUSINESS_EXCEPTION = 9004;

    /**
     * Posts a code to mHandler from the worker thread. obj is null for plain results and holds the
     * exception for BUSINESS_EXCEPTION, whose handler case reads its message.
     */
    private void sendException(Exception e, int what) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }
    class GetVerifyCodeThread extends Thread {
        private String contentStr;

        public GetVerifyCodeThread(String contentStr) {
            this.contentStr = contentStr;
        }

        @Override
        public void run() {
            try {
                // 获取数据
                int responseCode = mRegisterBiz.getVerifyCodeDS(contentStr,"10003");
                Log.i("martin", "--GetVerifyCodeThread--responseCode" + responseCode);
                // 0 goes on to the next screen, 1000 is shown as already registered, and 1300 or
                // any other code as a failure to send the code.
                if (0 == responseCode) {
                    sendException(null, MSG_SERVER_SUCCESS);
                } else if (1000 == responseCode) {
                    sendException(null, MSG_ERROR_CONETNT);
                } else {
                    sendException(null, MSG_VERTIFY_FAIL);
                }

            } catch (NetworkException e) {
                LogUtils.e(RegisterStepOneActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(RegisterStepOneActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(RegisterStepOneActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(RegisterStepOneActivity.this, e.getMessage(), e);
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            }
        }
    }

    /**
     * Static and holding the activity only weakly, so a message that arrives after the activity is
     * gone is dropped instead of touching it.
     */
    private static class LoginHandler extends Handler {
        private WeakReference<RegisterStepOneActivity> mActivity;

        public LoginHandler(RegisterStepOneActivity activity) {
            mActivity = new WeakReference<RegisterStepOneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterStepOneActivity activity = mActivity.get();
            if (activity != null) {
                // The dialog is hidden for every code before the switch, so no branch has to hide
                // it itself.
                activity.hideDialog();
                switch (msg.what) {
                    case MSG_SERVER_SUCCESS:
                        Intent intent = new Intent(activity, RegisterStepTwoActivity.class);
                        // The contact goes under the "tel" extra even when it is an e-mail
                        // address; styleFlag tells the next screen which kind it is.
                        intent.putExtra("tel", activity.contentStr);
                        intent.putExtra("styleFlag",activity.styleFlag);
                        activity.startActivity(intent);
                        break;
                    case MSG_ERROR_CONETNT:
                        Toast.makeText(activity, "手机号码或邮箱已被注册!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_VERTIFY_FAIL:
                        Toast.makeText(activity, "发送验证码失败!", Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_SHORT_TOAST:
                        String toastMsg = msg.obj.toString();
                        ToastUtils.showShort(activity, toastMsg);
                        break;
                    case NETWORK_INSTABILITY:
                        ToastUtils.showShort(activity, activity.getString(R.string.network_instability));
                        break;
                    case NETWORK_TIMEOUT:
                        ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
                        break;
                    case NETWORK_NOT_RESPONSE:
                        ToastUtils.showShort(activity, activity.getString(R.string.server_not_response));
                        break;
                    case BUSINESS_EXCEPTION:
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(activity, e.getMessage());
                        break;
                }
            }
        }
    }


}
