/*
 * Finishes registration by logging in with the phone number and password passed in the intent,
 * then loading the new account's data in a fixed chain of background calls before opening
 * SlidingActivity. Pressing OK starts loginThread. Each worker thread calls one biz method and
 * reports the outcome to mHandler as a message code. LoginHandler, on the main thread, starts the
 * next thread only when the previous step succeeded: login with user info, then bind, cup list,
 * selected record and plan. Any failure or service exception ends the chain with a toast, and
 * pressing OK again starts over from login.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class RegisterStepFinishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent's "tel" and "password" extras; either may be null if the
     * extra is absent, which onClick checks before any network call.
     */
    private String tel;
    private String password;
    private ImageView backIv;
    private Button OKBtn;
    private LoginBiz mLoginBiz;
    /**
     * Same object as this, kept so the inner thread classes can pass a Context to LogUtils and
     * AppPreferencesUtils, and the handler to NetworkHelper.
     */
    private Context mContext;
    private CupBiz biz;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and can show toasts and
     * start activities while the worker threads only post messages to it.
     */
    private LoginHandler mHandler;
    private UserInfoBiz mUserInfoBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_finish);
        mContext=this;
        mLoginBiz = new LoginBiz(this);
        biz = new CupBiz(this);
        mUserInfoBiz = new UserInfoBiz(this);
        mHandler = new LoginHandler(this);
        tel=getIntent().getStringExtra("tel");
        password=getIntent().getStringExtra("password");
        backIv = (ImageView) findViewById(R.id.backIv);
        OKBtn = (Button) findViewById(R.id.OKBtn);
        // One listener serves both the back arrow and the OK button; onClick tells them apart by
        // view id.
        backIv.setOnClickListener(this);
        OKBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.OKBtn:
                // TextUtils.isEmpty is true for null as well as "", so no login is tried unless
                // both extras were passed with content.
                if(TextUtils.isEmpty(password)|| TextUtils.isEmpty(tel)){
                    Toast.makeText(this, "本地错误，用户名或密码为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown just before the thread starts, and the handler hides it on
                // whatever message the thread sends back; with no network nothing starts and no
                // dialog appears.
                if (NetworkHelper.isNetworkAvailable(this)) {
                    showDialog();
                    new loginThread().start();
                } else {
                    Toast.makeText(this, "当前网络不可用，请检查您的网络!", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /*--------------------------------------------------------------------------------
             * 消息处理
             -------------------------------------------------------------------------------*/
    private static final int MSG_SUCCESS_LOGIN = 1;
    private static final int MSG_ERRORPASSWORD_LOGIN = 2;
    private static final int MSG_NOTREG_LOGIN = 3;
    private static final int MSG_FAILED_LOGIN = 4;

    /**
     * Codes 5 to 18 are success and failure pairs for the later steps. Their values need only
     * differ from each other and from the 9000 range used for exceptions, because the handler
     * switches on them.
     */
    private static final int MSG_BIND_GET_SUCESS = 5;
    private static final int MSG_BIND_GET_FAIL = 6;

    private static final int MSG_CUP_LIST_GET_SUCESS = 7;
    private static final int MSG_CUP_LIST_GET_FAIL = 8;

    private static final int MSG_SELECTED_GET_SUCESS = 9;
    private static final int MSG_SELECTED_GET_FAIL = 16;

    private static final int MSG_PLAN_GET_SUCESS = 17;
    private static final int MSG_PLAN_GET_FAIL = 18;

    /**
     * 异常信息
     */
    private static final int SHOW_SHORT_TOAST = 9000;

    /**
     * The three network codes carry no object and show a fixed string resource, while
     * BUSINESS_EXCEPTION carries the exception so that its message can be shown.
     */
    private static final int NETWORK_INSTABILITY = 9001;
    private static final int NETWORK_TIMEOUT = 9002;
    private static final int NETWORK_NOT_RESPONSE = 9003;
    private static final int BUSINESS_EXCEPTION = 9004;

    /**
     * Posts a message with the given code from a worker thread. Despite the name it also reports
     * successes and plain failures, with null as the object; only the BUSINESS_EXCEPTION case
     * reads obj, so an exception must be passed with that code.
     */
    private void sendException(Exception e, int what) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * Fifth and last step, started when the selected record loads. The handler reads the user id
     * on the main thread and hands it in through the constructor, while the other steps read it
     * inside run.
     */
    class GetPlanThread extends Thread {
        private String userId;

        public GetPlanThread(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            try {
                // 获取数据
                int result;
                try {
                    // JSONException is caught by the inner try and reported as a plan failure, so
                    // only the service exceptions reach the outer catches.
                    result = biz.getplanWaterNum(userId, "10003");

                    // Only 0 counts as success; any other return value is reported as a plan
                    // failure without telling codes apart.
                    if (0 == result) {
                        sendException(null, MSG_PLAN_GET_SUCESS);
                    } else {
                        sendException(null, MSG_PLAN_GET_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendException(null, MSG_PLAN_GET_FAIL);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            }
        }
    }

    /**
     * Fourth step, started after the cup list loads.
     */
    class getSelectedThread extends Thread {

        @Override
        public void run() {
            // The user id is the last-login value from preferences, and a JSONException here is
            // reported as MSG_SELECTED_GET_FAIL rather than as an exception toast.
            try {
                // 获取数据
                int result = biz.getSelectedRecord(AppPreferencesUtils.getLastLoginUserId(mContext),"10003");

                if (0 == result) {
                    sendException(null, MSG_SELECTED_GET_SUCESS);
                } else {
                    sendException(null, MSG_SELECTED_GET_FAIL);
                }
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            } catch (NetworkException e) {
                e.printStackTrace();
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                e.printStackTrace();
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (BusinessException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ServerNotResponseException e) {
                e.printStackTrace();
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, MSG_SELECTED_GET_FAIL);
            }
        }
    }

    /**
     * Third step, started after the bind step succeeds; 0 from getCupList moves on to
     * getSelectedThread, and any other value ends the chain with a toast.
     */
    class getCupListThread extends Thread {

        @Override
        public void run() {
            try {
                // 获取数据
                int result = biz.getCupList(AppPreferencesUtils.getLastLoginUserId(mContext),"10003");

                if (0 == result) {
                    sendException(null, MSG_CUP_LIST_GET_SUCESS);
                } else {
                    sendException(null, MSG_CUP_LIST_GET_FAIL);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, MSG_CUP_LIST_GET_FAIL);
            }
        }
    }

    /**
     * Second step, started after login and user info succeed. It has no JSONException catch, so
     * its result is handled only as 0 or non-zero.
     */
    class getBindThread extends Thread {

        @Override
        public void run() {
            try {
                // 获取数据
                int result = mUserInfoBiz.getUserBing(AppPreferencesUtils.getLastLoginUserId(mContext),"10003");

                if (0 == result) {
                    sendException(null, MSG_BIND_GET_SUCESS);
                } else {
                    sendException(null, MSG_BIND_GET_FAIL);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            }
        }
    }


    /**
     * First step, running two calls in sequence on one thread: the login, then getUserInfo only if
     * the login returned 0. The chain moves on only if both return 0.
     */
    class loginThread extends Thread {
        @Override
        public void run() {
            try {
                // 获取数据
                int result = mLoginBiz.userLogin(tel, password,"10003");
                if (0 == result) {
                    // The user id is read back from preferences, not taken from the login result;
                    // a non-zero result here is reported as MSG_FAILED_LOGIN, the same as an
                    // unknown login code.
                    int infoResult=mUserInfoBiz.getUserInfo(AppPreferencesUtils.getLastLoginUserId(mContext),"10003");
                    if(0==infoResult) {
                        sendException(null, MSG_SUCCESS_LOGIN);
                    }else{
                        sendException(null,MSG_FAILED_LOGIN);
                    }
                } else if (1500 == result) {
                    sendException(null, MSG_ERRORPASSWORD_LOGIN);
                }else if(1001==result){
                    sendException(null, MSG_NOTREG_LOGIN);
                }else{
                    sendException(null, MSG_FAILED_LOGIN);
                }

            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_INSTABILITY).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_TIMEOUT).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(NETWORK_NOT_RESPONSE).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                sendException(e, BUSINESS_EXCEPTION);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, BUSINESS_EXCEPTION);
            }
        }
    }







    /**
     * Drives the chain on the main thread. For each message it hides the progress dialog, then
     * either shows a toast and stops, or shows the dialog again and starts the next thread.
     */
    class LoginHandler extends Handler {
        private WeakReference<RegisterStepFinishActivity> mActivity;

        public LoginHandler(RegisterStepFinishActivity activity) {
            mActivity = new WeakReference<RegisterStepFinishActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the weak reference has been cleared, the message is dropped, so no toast is shown
            // and no further step starts.
            RegisterStepFinishActivity activity = mActivity.get();
            if (activity != null) {
                // Hiding first for every code keeps the dialog in step with the single thread that
                // is running; each success branch shows it again just before starting the next
                // thread.
                activity.hideDialog();
                switch (msg.what) {
                    case MSG_SUCCESS_LOGIN:

                        Toast.makeText(activity, "获取个人信息成功!", Toast.LENGTH_SHORT).show();
                        // Push registration starts as soon as login and user info succeed, before
                        // the bind step and whatever the later steps return.
                        activity.PushManagerStart();
                        // Each transition checks the network again; if it is gone, the chain stops
                        // with a toast and the dialog stays hidden.
                        if (NetworkHelper.isNetworkAvailable(activity.mContext)) {
                            activity.showDialog();
                            new getBindThread().start();
                        } else {
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_ERRORPASSWORD_LOGIN:
                        Toast.makeText(activity, "登录密码错误!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_NOTREG_LOGIN:
                        Toast.makeText(activity, "账号未注册!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_FAILED_LOGIN:
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_BIND_GET_SUCESS:
                        if (NetworkHelper.isNetworkAvailable(activity.mContext)) {
                            activity.showDialog();
                            new getCupListThread().start();
                        } else {
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_BIND_GET_FAIL:
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_CUP_LIST_GET_SUCESS:
                        if (NetworkHelper.isNetworkAvailable(activity.mContext)) {
                            activity.showDialog();
                            new getSelectedThread().start();
                        } else {
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_CUP_LIST_GET_FAIL:
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SELECTED_GET_SUCESS:
                        if (NetworkHelper.isNetworkAvailable(activity.mContext)) {
                            activity.showDialog();
                            new GetPlanThread(AppPreferencesUtils.getLastLoginUserId(activity.mContext)).start();
                        } else {
                            Toast.makeText(activity, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_SELECTED_GET_FAIL:
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_PLAN_GET_SUCESS:
                         // The chain ends here with FLAG_ACTIVITY_CLEAR_TOP; this activity does
                         // not call finish itself.
                         Intent intent=new Intent(activity,SlidingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        break;
                    case MSG_PLAN_GET_FAIL:
                        Toast.makeText(activity, "登录失败请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_SHORT_TOAST:
                        // This case calls toString on obj, so it needs a message whose obj is set.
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
                        // obj is the BusinessException or ReLoginException passed by sendException,
                        // and its message is shown as is.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(activity, e.getMessage());
                        break;
                }
            }
        }
    }
    
    /**
     * Starts push work with the application context, passing 0 and the value Utils.getMetaValue
     * returns for "api_key". The handler calls it once login and user info have succeeded.
     */
    public void PushManagerStart(){
    	PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
    	Log.i("martin", "0125--PushManager.startWork--");
    }
    
}
