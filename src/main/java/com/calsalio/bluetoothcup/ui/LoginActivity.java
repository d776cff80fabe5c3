/*
 * Signs a user in from a name and password, then loads their account data through a chain of
 * background threads, each making one server call and reporting back through a single Handler on
 * the main thread. The login thread checks the credentials and loads the profile. On success the
 * handler starts push and then runs the binding, cup list, selected record and drinking plan
 * fetches in that order, starting each only after the previous one posts its success code and the
 * network is still up. Every failure code and every caught exception hides the progress dialog and
 * shows a toast, which ends the chain. The threads share this activity's business objects and read
 * the stored last-login user id at each step.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.calsalio.baidupush.Utils;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.biz.LoginBiz;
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
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    protected CustomProgressDialog mShowDialog;
    private Resources mResources;
    private Context mContext;
    private ImageView backIv;
    private EditText userNameEt, passwordEt;
    private Button loginBtn;
    private TextView forgetPasswordTv, noUserNameTv;
    private ImageView deleteIv, delete2Iv;
    /**
     * userName and password are written on the main thread in onClick just before loginThread
     * starts, and that thread reads them from these fields. comeFlag decides how the final success
     * case closes the screen.
     */
    private String userName, password, comeFlag;
    private LoginBiz mLoginBiz;
    private UserInfoBiz mUserInfoBiz;
    /**
     * Receives every result the worker threads post, as a plain status code or as 9001 to 9004 for
     * exceptions. Only this handler decides whether the chain goes on or stops.
     */
    private LoginHandler mHandler;
    private CupBiz biz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Null when the extra is absent, which case 17 treats the same as an empty string.
        comeFlag = getIntent().getStringExtra("comeFlag");
        mContext = this;
        mLoginBiz = new LoginBiz(this);
        biz = new CupBiz(this);
        mUserInfoBiz = new UserInfoBiz(this);
        // Created here, on the main thread, so the Handler binds to the main Looper and every
        // worker-thread result is processed where toasts, dialogs and finish() may be called.
        mHandler = new LoginHandler(this);

        backIv = (ImageView) findViewById(R.id.backIv);
        userNameEt = (EditText) findViewById(R.id.userNameEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        forgetPasswordTv = (TextView) findViewById(R.id.forgetPasswordTv);
        noUserNameTv = (TextView) findViewById(R.id.noUserNameTv);

        deleteIv = (ImageView) findViewById(R.id.deleteIv);
        delete2Iv = (ImageView) findViewById(R.id.delete2Iv);
        // 添加下划线
        forgetPasswordTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noUserNameTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        backIv.setOnClickListener(this);
        noUserNameTv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        delete2Iv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPasswordTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All six views registered in onCreate share this listener, so each id needs its own case
        // here.
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                // Called right after finish() so the exit animation replaces the default one.
                // onKeyDown repeats the same pair so the back key and the back icon look the same.
                overridePendingTransition(R.anim.finish_alpha_action, R.anim.finish_scale_action);
                break;

            case R.id.deleteIv:
                userNameEt.setText("");
                break;

            case R.id.delete2Iv:
                passwordEt.setText("");
                break;

            case R.id.loginBtn:
                // Both inputs are trimmed before the empty checks, so a field holding only spaces
                // is rejected. For example, " abc " is sent as "abc".
                userName = userNameEt.getEditableText().toString().trim();
                password = passwordEt.getEditableText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Toast.makeText(this, "亲，账号不能为空哦!", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "亲，密码不能为空哦!", Toast.LENGTH_SHORT).show();
                } else {
                    // Connectivity is checked before the dialog is shown, so no dialog is left up
                    // when no thread is started.
                    if (NetworkHelper.isNetworkAvailable(this)) {
                        // The dialog is meant to cover the whole chain. Only the terminal cases in
                        // LoginHandler call hideDialog.
                        showDialog();

                        new loginThread().start();
                    } else {
                        Toast.makeText(this, "当前网络不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.forgetPasswordTv:
                Intent forgetPasswordIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetPasswordIntent);
                break;

            case R.id.noUserNameTv:
                Intent registerIntent = new Intent(this, RegisterStepOneActivity.class);
                startActivity(registerIntent);
                break;

            default:
                break;

        }
    }

    // 登录
    class loginThread extends Thread {
        @Override
        public void run() {
            try {
                // The returned code picks the message. 0 goes on to the profile fetch in this same
                // thread. 1500 becomes message 2 (wrong password), 1001 becomes message 3 (not
                // registered), and any other value, for example 7, falls through to the generic
                // failure 4.
                int result = mLoginBiz.userLogin(userName, password, "10003");
                if (result == 0) {
                    // The profile call uses the last-login user id from preferences, not the typed
                    // name. Only a 0 response lets the handler start the next step.
                    int responseCode = mUserInfoBiz.getUserInfo(AppPreferencesUtils.getLastLoginUserId(mContext), "10003");
                    if (responseCode == 0) {
                        sendException(null, 1);
                    } else {
                        // 获取失败
                        sendException(null, 4);
                    }
                } else if (result == 1500) {
                    // 密码错误
                    sendException(null, 2);
                } else if (result == 1001) {
                    // 账号未注册
                    sendException(null, 3);
                } else {
                    sendException(null, 4);
                }
            } catch (NetworkException e) {
                // Transport-level exceptions post a bare message with no obj, because their toast
                // text comes from string resources. Business and re-login errors go through
                // sendException so that case 9004 can show the exception's own message.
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
                // Handled the same as BusinessException: it ends up as 9004 and its message is
                // shown to the user.
                e.printStackTrace();
                sendException(e, 9004);
            }
        }
    }

    // 获取绑定信息
    class getBindThread extends Thread {
        @Override
        public void run() {
            try {
                // Second step of the chain. A 0 response posts 5, which starts the cup list fetch.
                // Any other value posts 6 and stops the chain.
                int responseCode = mUserInfoBiz.getUserBing(AppPreferencesUtils.getLastLoginUserId(mContext), "10003");
                if (responseCode == 0) {
                    sendException(null, 5);
                } else {
                    // 获取失败
                    sendException(null, 6);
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
                sendException(e, 9004);
            }
        }
    }

    // 获取杯子列表
    class getCupListThread extends Thread {
        @Override
        public void run() {
            try {
                // Third step. A 0 response posts 7, which starts the selected record fetch. Any
                // other value posts 8.
                int responseCode = biz.getCupList(AppPreferencesUtils.getLastLoginUserId(mContext), "10003");
                if (responseCode == 0) {
                    sendException(null, 7);
                } else {
                    // 获取失败
                    sendException(null, 8);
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
                sendException(e, 9004);
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that fails JSON parsing counts as an ordinary failure, 8, not as a
                // business error, so the user sees the generic retry toast.
                sendException(null, 8);
            }
        }
    }

    // 获取选中记录
    class getSelectedThread extends Thread {
        @Override
        public void run() {
            try {
                // Fourth step. A 0 response posts 9, which starts the plan fetch. A non-zero
                // response and a JSON error both post 16.
                int responseCode = biz.getSelectedRecord(AppPreferencesUtils.getLastLoginUserId(mContext), "10003");
                if (responseCode == 0) {
                    sendException(null, 9);
                } else {
                    // 获取失败
                    sendException(null, 16);
                }
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (BusinessException e) {
                e.printStackTrace();
                sendException(e, 9004);
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 16);
            }
        }
    }

    /**
     * Holds the activity weakly, and every case reads it through activity. The success codes 1, 5,
     * 7 and 9 each start the next thread. 17 is the only code that closes the screen. All other
     * codes stop the chain with a toast.
     */
    class LoginHandler extends Handler {
        private WeakReference<LoginActivity> mActivity;

        public LoginHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // If the activity has already been collected, the message is dropped without touching
            // the dialog or showing a toast.
            LoginActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                // 获取个人信息成功
                    case 1:
                        Toast.makeText(activity, "获取个人信息成功!", Toast.LENGTH_SHORT).show();

                        //启动推送
                        PushManagerStart();

                        // Push is started before the binding fetch, whether or not the network
                        // check passes. The network is checked again at each step because it can
                        // drop between two calls.
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            showDialog();
                            new getBindThread().start();
                        } else {
                            hideDialog();
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // 密码错误
                    case 2:
                        hideDialog();
                        Toast.makeText(activity, "登录密码错误!", Toast.LENGTH_SHORT).show();
                        break;

                    // 账号未注册
                    case 3:
                        hideDialog();
                        Toast.makeText(activity, "账号未注册!", Toast.LENGTH_SHORT).show();
                        break;

                    // 获取用户信息失败
                    case 4:
                        hideDialog();
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;

                    // 获取绑定信息成功
                    case 5:
                        // Same pattern as case 1: continue with the next fetch if the network is
                        // up, otherwise stop with a network toast.
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            showDialog();
                            new getCupListThread().start();
                        } else {
                            hideDialog();
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 6:
                        hideDialog();
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;

                    // 获取杯子列表成功
                    case 7:
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            showDialog();
                            new getSelectedThread().start();
                        } else {
                            hideDialog();
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 16:
                        hideDialog();
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;

                    // 获取选中的记录
                    case 9:
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            showDialog();
                            // Unlike the other steps, the plan thread receives the user id here,
                            // on the main thread, when it is constructed, instead of reading
                            // preferences inside run().
                            new GetPlanThread(AppPreferencesUtils.getLastLoginUserId(mContext)).start();
                        } else {
                            hideDialog();
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // 登录成功
                    case 17:
                        hideDialog();
                        Toast.makeText(activity, "恭喜，登录成功!", Toast.LENGTH_SHORT).show();
                        // With no comeFlag the screen simply closes. Otherwise it sets result code
                        // 1 with an empty Intent first, so a caller that started this screen for a
                        // result receives that code.
                        if (TextUtils.isEmpty(comeFlag)) {
                            finish();
                        } else {
                            Intent resultIntent = new Intent();
                            setResult(1, resultIntent);
                            finish();
                        }
                        break;

                    case 8:
                        hideDialog();
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;

                    // 登录失败
                    case 18:
                        hideDialog();
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;

                    case 9000:
                        hideDialog();
                        // Shows whatever obj converts to. No thread in this class posts 9000, so
                        // obj must be set by whoever sends it.
                        ToastUtils.showShort(activity, msg.obj.toString());
                        break;

                    // 网络异常
                    case 9001:
                        hideDialog();
                        // Cases 9001, 9002 and 9003 carry no obj. Their text comes from string
                        // resources, which each thread's catch blocks rely on when they post bare
                        // messages.
                        ToastUtils.showShort(activity, getString(R.string.network_instability));
                        break;

                    // 业务异常
                    case 9004:
                        hideDialog();
                        // obj here is always the BusinessException or ReLoginException passed in by
                        // sendException, so the cast holds for every 9004 posted in this class.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(activity, e.getMessage());
                        break;

                    // 网络超时
                    case 9002:
                        hideDialog();
                        ToastUtils.showShort(activity, getString(R.string.network_timeout));
                        break;

                    // 服务器未响应
                    case 9003:
                        hideDialog();
                        ToastUtils.showShort(activity, getString(R.string.server_not_response));
                        break;
                }
            }
        }
    }

    // 获取饮水计划
    class GetPlanThread extends Thread {
        private String userId;

        /**
         * The id is fixed when the thread is built, so the plan request uses the id read when case
         * 9 ran.
         */
        public GetPlanThread(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                // Final step. Code 0 posts 17, which ends the login with success. Any other code,
                // and any JSON error, posts 18.
                int code = biz.getplanWaterNum(userId, "10003");

                if (code == 0) {
                    sendException(null, 17);
                } else {
                    sendException(null, 18);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 18);
            } catch (NetworkException e) {
                // The exception mapping matches the other threads, so every step reports network,
                // timeout, server and business failures through the same four handler cases.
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
                sendException(e, 9004);
            }
        }
    }

    /**
     * Used both for plain status codes, with obj null, and for exceptions that case 9004 casts
     * back. Message.obtain takes a message from the shared pool, and after sendMessage the handler
     * owns it.
     */
    private void sendException(Exception e, int what) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

	/*
	 * 启动百度推送
	 */

    public void PushManagerStart() {
        // Runs once for each successful profile fetch. It passes the application context and the
        // key read from the meta-data named api_key.
        PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(this, "api_key"));
        Log.i("pushdebug", "0125--PushManager.startWork--");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event finishes the screen. Auto-repeat events from a held back key
        // have a repeat count above zero, so they do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.finish_alpha_action, R.anim.finish_scale_action);
        }
        // Back is always consumed here; every other key goes on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
