/*
 * Collects the new account password, checks it locally, and registers the account on a background
 * thread. A valid password (non-empty, accepted by StringUtils.isNumChar, 6 to 20 characters) with
 * an available network shows the progress dialog and starts RegNewAccountThread. That thread calls
 * RegisterBiz.RegAccount with the phone number from the intent, the password, the stored
 * "register_random" value and "10003". It turns the response code or exception into a message code
 * for MyHandler, which hides the dialog on the main thread and either shows a toast or opens
 * RegisterStepFinishActivity. telNum and userPass are fields shared by the click handler, the
 * worker thread and MyHandler.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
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

/**设置新密码页面
 */
public class RegisterStepThreeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private Button finishBtn;
    /**
     * Set in onCreate and read by the worker thread, both to fetch the stored random value and to
     * log failures.
     */
    private Context mContext;
    private String telNum;
    private String userPass;
    private EditText passwordEt;
    /**
     * Created in onCreate on the main thread, so messages posted from RegNewAccountThread are
     * handled on the main thread.
     */
    private MyHandler mHandler;
    private RegisterBiz mRegisterBiz;
    protected CustomProgressDialog mShowDialog;
    private Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_three);
        // Phone number from the "tel" extra, which RegisterStepTwoActivity supplies when code
        // verification succeeds; it is sent to the server and forwarded to the finish screen.
        telNum = getIntent().getStringExtra("tel");
        mContext = this;
        try {
            mRegisterBiz = new RegisterBiz(this);
        } catch (ReLoginException e) {
            e.printStackTrace();
        }
        mResources = getResources();
        mHandler = new RegisterStepThreeActivity.MyHandler(this);
        initView();
    }


    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        finishBtn = (Button) findViewById(R.id.finishBtn);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        finishBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.finishBtn:
                // Kept in a field rather than a local because RegNewAccountThread sends it to the
                // server and MyHandler forwards it to the finish screen.
                userPass = passwordEt.getEditableText().toString().trim();
                if (TextUtils.isEmpty(userPass)) {
                    Toast.makeText(RegisterStepThreeActivity.this, "亲，密码不能为空哦!", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isNumChar(userPass)) {
                    // Accepts lengths 6 through 20 inclusive: a 5-character password fails, 6 and
                    // 20 pass, 21 fails.
                    if (userPass.length() > 5 && userPass.length() < 21) {
                        //账户注册
                        if (NetworkHelper.isNetworkAvailable(this)){
                            //isNetwork
                            showDialog();
                            // The dialog shown just before is hidden by MyHandler when the
                            // thread's result message arrives; each outcome caught in run() posts
                            // one message.
                            new RegNewAccountThread().start();
                        }else{
                            Toast.makeText(RegisterStepThreeActivity.this, "网络不可用，请查看您的网络!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(RegisterStepThreeActivity.this, "亲，密码必须为6到20位的数字或者字母!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterStepThreeActivity.this, "亲，密码必须为数字或者字母哦~", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * 统一处理异常
     */
    private void sendException(Exception excep, int what) {
        // Codes 1–3 carry no object. Code 9004 carries the BusinessException or ReLoginException
        // so the handler can show its message.
        Message msg = Message.obtain();
        msg.obj = excep;
        msg.what = what;
        // Sent to the handler created in onCreate, so the UI work in handleMessage runs on the
        // main thread rather than on the calling worker thread.
        mHandler.sendMessage(msg);
    }

    /**
     * 响应信息的handler
     */
    class MyHandler extends Handler {
        /**
         * Weak reference so a pending message does not keep a finished activity alive; if the
         * activity has been collected, handleMessage does nothing.
         */
        private WeakReference<RegisterStepThreeActivity> mActivity;

        public MyHandler(RegisterStepThreeActivity activity) {
            mActivity = new WeakReference<RegisterStepThreeActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final RegisterStepThreeActivity activity = mActivity.get();
            if (activity != null) {
                activity.hideDialog();
                switch (msg.what) {
                    case 1:
                        //注册成功
                        Intent intent = new Intent(activity, RegisterStepFinishActivity.class);
                        // Reads the outer instance's telNum and userPass; the finish screen
                        // receives them as the "tel" and "password" extras.
                        intent.putExtra("tel", telNum);
                        intent.putExtra("password", userPass);
                        activity.startActivity(intent);
                        break;
                    case 2:
                        //随机码错误
                        Toast.makeText(activity, "随机码错误!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(activity, "关联用户不存在!", Toast.LENGTH_SHORT).show();
                        break;
                    case 9001:
                        //网络不稳定
                        ToastUtils.showShort(activity, getString(R.string.network_instability));
                        break;
                    case 9002:
                        //网络超时
                        ToastUtils.showShort(activity, getString(R.string.network_timeout));
                        break;
                    case 9003:
                        //服务器无响应
                        ToastUtils.showShort(activity, getString(R.string.server_not_response));
                        break;
                    case 9004:
                        //业务异常
                        Exception excep = (Exception) msg.obj;
                        ToastUtils.showShort(activity, excep.getMessage());
                        break;
                    case 9000:
                        //其他
                        ToastUtils.showShort(activity, msg.obj.toString());
                        break;
                }
            }

        }
    }

    /**
     * 账户注册
     */
    class RegNewAccountThread extends Thread {
        public void run() {
            try {
                Log.i("devlog", "--RegNewAccountThread--");
                // Server codes map to handler codes: 0 to 1 (success), 1302 to 2, 1401 to 3, and
                // anything else to 9000 with a retry text. For example, a response of 1401 posts
                // code 3, which shows the linked-user-not-found toast. The random value is read
                // from the "register_random" preference at call time.
                int responseCode = mRegisterBiz.RegAccount(telNum, userPass, AppPreferencesUtils.getString(mContext, "register_random"), "10003");
                //注册成功 0
                //关联用户不存在 1401
                //1302 随机码错误
                if (responseCode == 0) {
                    sendException(null, 1);
                } else if (responseCode == 1302) {
                    sendException(null, 2);
                } else if(responseCode == 1401){
                    sendException(null,3);
                } else {
                    mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
                }
            } catch (NetworkException e) {
                // Each transport failure is logged and mapped to its own code with no payload:
                // network 9001, timeout 9002, no server response 9003. BusinessException and
                // ReLoginException both go to 9004, carrying the exception so that its message is
                // shown.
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
}
