/*
 * Lets the user name a cup whose id and MAC arrive as intent extras, then sends the new name to
 * the server off the main thread. A click on the next button checks the name, shows a dialog and
 * starts ModifyNameThread, which calls CupBiz.ModifyName. The thread reports the outcome as a
 * numeric message code to MyHandler on the main thread. The handler hides the dialog and shows a
 * toast; on success it also stores the cup in preferences and returns to SettingActivity.
 * deviceId, mac and nameStr are written on the main thread and read later by the worker thread and
 * the handler.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.app.model.DeviceModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.ClearEditText;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * @Title: NamingActivity.java
 * @Description: 给杯子命名
 */
public class NamingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself and is used for intents, toasts, CupBiz, the network check and
     * logging.
     */
    private Context mContext;
    private ImageView backIv;
    private CupBiz cupBiz;
    private Button NextBtn;
    private ClearEditText nameEt;
    private TextView cup_mac;
    /**
     * The default is replaced in onCreate by the CUP_MAC extra, which is null if the intent lacks
     * it.
     */
    private String mac = "00-00-00";
    private MyHandler myHandler;
    private DeviceModel mDeviceModel;
    /**
     * nameStr is set on each valid click and read by the handler on success, so it holds the last
     * name submitted.
     */
    private String deviceId, nameStr;
    private Resources mResources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naming);
        mContext = this;
        // Created in onCreate on the main thread, so messages posted by the worker thread run on
        // the main thread; it must exist before any click starts a thread.
        myHandler = new MyHandler(this);
        mResources = getResources();
        cupBiz = new CupBiz(mContext);
        // The worker thread sends this id to the server, and the handler stores it in preferences.
        deviceId = getIntent().getStringExtra("CUP_ID");
        mac = getIntent().getStringExtra("CUP_MAC");
        backIv = (ImageView) findViewById(R.id.backIv);
        NextBtn = (Button) findViewById(R.id.NextBtn);
        nameEt = (ClearEditText) findViewById(R.id.nameEt);
        cup_mac = (TextView) findViewById(R.id.cup_mac);
        cup_mac.setText(mac);
        backIv.setOnClickListener(this);
        NextBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back-key event is handled here; repeated events from a held key go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(mContext, SettingActivity.class);
            startActivity(intent);
            // Back leaves by starting SettingActivity and finishing this screen, and true consumes
            // the event.
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.NextBtn:
                // Trimming means a name made only of spaces counts as empty.
                nameStr = nameEt.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(nameStr)) {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        // At most 9 characters are allowed, so "abcdefghij" (10 characters) is
                        // rejected with a toast.
                        if (nameStr.length() < 10) {
                            // The dialog stays up until the handler receives the thread's message,
                            // because handleMessage hides it first for every code.
                            showDialog();

                            // Each valid tap starts a new thread.
                            new ModifyNameThread(nameStr).start();
                        } else {
                            Toast.makeText(mContext, "亲，名称必须小于10个字哦!", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    } else {
                        Toast.makeText(mContext, "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtils.showShort(mContext, "亲，杯名不能为空哦！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 将结果或异常通过Handler发送到主线程
     */
    private void sendException(Exception e, int code) {
        // A pooled message carries the code in what; obj is null for codes 1 and 2 and holds the
        // exception for 9004.
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = code;
        myHandler.sendMessage(msg);
    }

    /**
     * @Description: 自定义Handler 继承自Handler
     */
    class MyHandler extends Handler {
        /**
         * The handler keeps only a weak reference, so messages that arrive after the activity is
         * collected are dropped by the null check.
         */
        private WeakReference<NamingActivity> mActivity;

        public MyHandler(NamingActivity activity) {
            mActivity = new WeakReference<NamingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NamingActivity activity = mActivity.get();
            if (activity != null) {
                activity.hideDialog();
                switch (msg.what) {
                    // Code 1 means the server returned 0. The cup is stored under "cupId" as
                    // "id,mac,name", for example "42,AA:BB,Mug".
                    case 1:
                        // 保存杯子信息到本地
                        AppPreferencesUtils.putString(NamingActivity.this, "cupId",
                                deviceId + "," + mac + "," + nameStr);
                        hideDialog();
                        Toast.makeText(activity, "修改杯名成功!", Toast.LENGTH_SHORT).show();
                        // 跳转
                        Intent intent = new Intent(activity, SettingActivity.class);
                        // If SettingActivity is already in the task, CLEAR_TOP removes the
                        // activities above it, including this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        break;
                    case 2:
                        hideDialog();
                        Toast.makeText(activity, "修改杯名失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case 9000:
                        // This shows the text of whatever object the message carries.
                        ToastUtils.showShort(activity, msg.obj.toString());
                        break;
                    case 9001:
                        ToastUtils.showShort(activity, getString(R.string.network_instability));
                        break;
                    case 9002:
                        ToastUtils.showShort(activity, getString(R.string.network_timeout));
                        break;
                    case 9003:
                        ToastUtils.showShort(activity, getString(R.string.server_not_response));
                        break;
                    case 9004:
                        // This carries a BusinessException or a ReLoginException, and its message
                        // is shown to the user.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(activity, e.getMessage());
                        break;
                }
            }
        }
    }

    /**
     * @Description: 修改名字的线程
     */
    class ModifyNameThread extends Thread {
        private String cupName;

        public ModifyNameThread(String cupName) {
            this.cupName = cupName;
        }

        @Override
        public void run() {
            try {
                // The inner try turns a JSON parsing failure into failure code 2. The outer
                // catches turn each network or business exception into its own 9001 to 9004 code.
                try {
                    Log.i("cupdev", "0112--before ModifyName--");
                    int result = cupBiz.ModifyName(deviceId, cupName, "10003");
                    // Only 0 counts as success; any other result sends failure code 2.
                    if (result == 0) {
                        sendException(null, 1);
                    } else {
                        sendException(null, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendException(null, 2);
                }

            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // No object is attached because the handler uses only the code for 9001 to 9003.
                myHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                myHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                myHandler.obtainMessage(9003).sendToTarget();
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
