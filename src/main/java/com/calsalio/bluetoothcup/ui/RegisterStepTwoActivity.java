/*
 * Lets the user enter the verification code sent to their phone or email, runs a resend countdown,
 * and checks the code with the server. The "tel" and "styleFlag" intent extras decide the target
 * and the wording; styleFlag "tel" selects SMS text and any other value selects email text. A
 * countdown thread, which does anything only when the stored "threadFlag" preference is true,
 * posts a code-4 message each second with the seconds left. MyHandler updates timeTv with each
 * tick until the count reaches 0 and the label becomes a resend link. The next button starts
 * checkVeriCodeThread and the resend link starts GetVerifyCodeThread. Both turn RegisterBiz
 * results or exceptions into message codes that MyHandler handles on the main thread, and a
 * successful check opens RegisterStepThreeActivity with the phone number.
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
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 验证码输入页面
 */
public class RegisterStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;
    private Button nextBtn;
    private TextView titleTv;
    private EditText verificationEt;
    private static TextView timeTv;
    private MyHandler mHandler;
    /**
     * Seconds left from the latest countdown tick; a value of 0 switches timeTv into its clickable
     * resend state.
     */
    private int timer;
    private String styleFlag;
    private String contentStr;
    private String telNum;
    /**
     * Loaded from the "threadFlag" preference in initView and read once by the countdown thread.
     * It is set true on each tick, and set false in onDestroy, where it is also cleared in the
     * preference.
     */
    private boolean threadFlag;
    private Context mContext;
    /**
     * Used by GetVerifyCodeThread to request a new code; registerBiz is the instance
     * checkVeriCodeThread uses to check an entered code.
     */
    private RegisterBiz mRegisterBiz;
    protected CustomProgressDialog mShowDialog;
    private Resources mResources;
    private RegisterBiz registerBiz;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_two);
        telNum = getIntent().getStringExtra("tel");
        styleFlag = getIntent().getStringExtra("styleFlag");
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        verificationEt = (EditText) findViewById(R.id.verificationEt);
        nextBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // The handler is created before startCountdown() runs, so countdown ticks always have a target.
        mHandler = new RegisterStepTwoActivity.MyHandler(this);
        try {
            mContext = this;
            mRegisterBiz = new RegisterBiz(this);
            registerBiz = new RegisterBiz(this);
        } catch (ReLoginException e) {
            e.printStackTrace();
        }
        // Requires the "styleFlag" extra to be present; only the exact value "tel" selects the SMS
        // wording.
        if (styleFlag.equals("tel")) {
            titleTv.setText("手机短信密码正在发送到您的手机！");
            verificationEt.setHint("请输入您收到的短信密码");
        } else {
            titleTv.setText("邮箱验证码正在发送到您的邮箱！");
            verificationEt.setHint("请输入您邮箱收到的验证信息");
        }
        // The countdown thread checks this value once, so startCountdown below shows no ticks
        // unless the stored flag is true at this point.
        threadFlag = AppPreferencesUtils.getBoolean(mContext, "threadFlag");
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.nextBtn:
                // Trimmed, so input made only of spaces counts as empty.
                contentStr = verificationEt.getEditableText().toString().trim();
                if (TextUtils.isEmpty(contentStr)) {
                    Toast.makeText(mContext, "验证码不能为空哦！", Toast.LENGTH_SHORT).show();
                } else {
                    //判断网络是否连接
                    if (NetworkHelper.isNetworkAvailable(this)) {
                        //验证码校验
                        showDialog();
                        // The thread reports 5, 6 or 7, or 9001 to 9004 on exceptions, and
                        // MyHandler hides the dialog when that message arrives.
                        new checkVeriCodeThread(contentStr).start();
                    } else {
                        ToastUtils.showShort(RegisterStepTwoActivity.this, "网络部可用，请检查您的网络！");
                    }
                }
                break;
        }
    }

    class MyHandler extends Handler {

        private WeakReference<RegisterStepTwoActivity> mActivity;

        public MyHandler(RegisterStepTwoActivity activity) {
            mActivity = new WeakReference<RegisterStepTwoActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final RegisterStepTwoActivity activity = mActivity.get();
            if (activity != null) {
                // Every code hides the dialog, including countdown ticks, which arrive whether or
                // not a request is in progress.
                activity.hideDialog();
                switch (msg.what) {
                    case 1:
                        if (styleFlag.equals("tel")) {
                            Toast.makeText(activity, "验证码已经发送到您的手机，请注意查收!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "验证信息已经发送到您的邮箱，请注意查收!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        //手机号码或邮箱已被注册！
                        Toast.makeText(activity, "手机号码或邮箱已被注册!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(activity, "发送验证码失败!", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        // Sets only the in-memory flag; the stored preference is not changed here.
                        threadFlag = true;
                        // Unboxes the Integer that startCountdown placed in msg.obj.
                        timer = (int) msg.obj;
                        // At 0 the label turns clickable, switches to the normal text color and
                        // gets a resend listener that requests a new code for telNum. Resending
                        // does not call startCountdown again.
                        if (timer == 0) {
                            timeTv.setClickable(true);
                            timeTv.setText(mContext.getResources().getString(R.string.verification_email_activity_resend));
                            timeTv.setTextColor(activity.getResources().getColor(R.color.text_color));
                            timeTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (NetworkHelper.isNetworkAvailable(activity)) {
                                        //isNetwork
                                        activity.showDialog();
                                        new GetVerifyCodeThread(telNum).start();
                                    } else {
                                        ToastUtils.showShort(activity, "网络部可用，请检查您的网络！");
                                    }
                                }
                            });
                        } else {
                            timeTv.setClickable(false);
                            timeTv.setTextColor(activity.getResources().getColor(R.color.darkgray));
                            // Shows the resend text with the remaining seconds, not clickable and
                            // in dark gray. For example, a tick of 45 gives the resend text, then
                            // "(45", then the after text, then ")".
                            timeTv.setText(mContext.getResources().getString(R.string.verification_email_activity_resend) + "(" + timer + mContext.getResources().getString(R.string.verification_email_activity_after) + ")");
                        }
                        break;
                    case 5:
                        //验证成功
                        Intent intent = new Intent(activity, RegisterStepThreeActivity.class);
                        intent.putExtra("tel", telNum);
                        activity.startActivity(intent);
                        break;
                    case 6:
                        //验证码错误,请重新输入!
                        Toast.makeText(activity, "验证码错误!", Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        //验证出现问题,请稍后再试!
                        Toast.makeText(activity, "验证出现问题，请稍后重试!", Toast.LENGTH_SHORT).show();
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

    private void startCountdown() {
        new Thread() {
            public void run() {
                if (threadFlag) {
                    // Counts from 120 down to 0, which is 121 ticks; the loop does not re-check
                    // threadFlag, so once started it runs to 0.
                    for (int i = 120; i >= 0; i--) {
                        // A new Message is built for each tick, because a sent message belongs to
                        // the queue and must not be reused.
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = i;
                        try {
                            // Sleeps before sending, so the tick carrying 120 arrives about one
                            // second after the start and the tick carrying 0 about 121 seconds
                            // after it. An interrupt skips only that tick's message.
                            sleep(1000);
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag both in memory and in the stored preference, so the next time this
        // screen opens the countdown does not start unless true has been stored again.
        threadFlag = false;
        AppPreferencesUtils.putBoolean(mContext, "threadFlag", false);
    }


    /**
     * 统一处理异常
     */
    private void sendException(Exception excep, int what) {
        Message msg = Message.obtain();
        msg.obj = excep;
        msg.what = what;
        mHandler.sendMessage(msg);
    }


    /**
     * 验证码校验
     */
    class checkVeriCodeThread extends Thread {
        private String verificationStr;

        public checkVeriCodeThread(String verificationStr) {
            this.verificationStr = verificationStr;
        }

        public void run() {
            try {
                // Codes map as follows: 0 to 5 (opens step three), 1301 to 6 (wrong code),
                // anything else to 7; exceptions map to 9001 through 9004 as in the other threads.
                int responseCode = registerBiz.checkVerifyCodeDS(telNum, verificationStr, "10003");
                //验证通过0 验证码错误1301
                if (responseCode == 0) {
                    sendException(null, 5);
                } else if (responseCode == 1301) {
                    sendException(null, 6);
                } else {
                    //验证出现问题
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
                sendException(e, 9004);
            }
        }
    }

    /**
     * 获取验证码
     */
    class GetVerifyCodeThread extends Thread {
        /**
         * Shadows the activity's contentStr; it holds the value passed at creation, which the
         * resend click sets to telNum.
         */
        private String contentStr;

        public GetVerifyCodeThread(String contentStr) {
            this.contentStr = contentStr;
        }

        public void run() {
            try {
                //获取验证码
                int responseCode = mRegisterBiz.getVerifyCodeDS(contentStr, "10003");
                Log.i("devlog", "--GetVerifyCodeThread--responseCode" + responseCode);
                //1. 发送成功
                //2. 已经注册过
                if (responseCode == 0) {
                    sendException(null, 1);
                } else if (responseCode == 1000) {
                    //手机号码或邮箱已经被注册
                    sendException(null, 2);
                } else {
                    //发送验证码失败
                    sendException(null, 3);
                }
            } catch (NetworkException e) {
                // Logged with the activity as context, then mapped: network 9001, timeout 9002, no
                // server response 9003. BusinessException and ReLoginException go to 9004,
                // carrying the exception for its message.
                LogUtils.e(RegisterStepTwoActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(RegisterStepTwoActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(RegisterStepTwoActivity.this, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(RegisterStepTwoActivity.this, e.getMessage(), e);
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            }
        }
    }
}
