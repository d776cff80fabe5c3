/*
 * Shows the signed-in user's reminders from the server and lets the user add, edit, delete and
 * switch them. Each network call runs on its own worker thread and reports back through MyHandler
 * with an integer code in Message.what: 3 or 4 for the list load, 5 or 6 for a delete, 7 or 8 for
 * a modify, and 9001 to 9004 for network, timeout, no-response and business or relogin errors. The
 * handler runs on the main thread, hides the progress dialog, and then updates the list, the
 * adapter and the alarms. Before a delete starts, the confirm callback stores the tapped row in
 * position and remindId so that the success branch can remove that row and cancel its alarm.
 */
package com.calsalio.bluetoothcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calsalio.app.model.NotificationModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.NotificationManualAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AlarmUtils;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;

/**
 * 提醒
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {
    // 返回,开关
    private ImageView backIv, OnOffIv;
    // 添加,语音
    private Button addBtn, voiceBtn;
    // 已设提醒列表
    private ListView notificationLv;
    // 设置提醒集合
    private List<NotificationModel> list;
    private String[] times;
    private Context mContext;
    private Resources mResources;
    private CupBiz cupbiz;
    /**
     * Id of the reminder being deleted. It is set in the confirm callback just before
     * DelNotificationThread starts, and handler case 5 reads it to cancel that alarm and remove
     * its preference key.
     */
    private String remindId;
    // 设置对话框
    protected CustomProgressDialog mShowDialog;
    /**
     * Row index of the reminder being deleted. Handler case 5 removes this index from list, so it
     * must still match the row that was tapped when the delete began.
     */
    private int position;
    /**
     * Created in onCreate before any worker thread starts. Every thread result reaches the main
     * thread through this handler.
     */
    private MyHandler mHandler;
    private boolean FriendNotificationFlag;
    /**
     * Read from preferences in onCreate. When it is empty, no load starts and a not-logged-in
     * toast is shown instead.
     */
    private String userId;

    /**
     * Rebuilt on every successful list load (case 3) and notified after a delete. It stays null
     * until the first load succeeds.
     */
    private NotificationManualAdapter adapter;

    private int remindWeeks = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification);
        mContext = this;
        // The handler must exist before initView starts the first load, because the worker thread
        // posts its result to it.
        mHandler = new MyHandler(this);
        userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
        cupbiz = new CupBiz(mContext);

        mResources = getResources();
        // initView relies on mContext, userId and cupbiz already being set by the lines above.
        initView();

    }

    private void initView() {

        backIv = (ImageView) findViewById(R.id.backIv);
        voiceBtn = (Button) findViewById(R.id.voiceBtn);
        addBtn = (Button) findViewById(R.id.addBtn);
        OnOffIv = (ImageView) findViewById(R.id.OnOffIv);
        backIv.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        OnOffIv.setOnClickListener(this);

        // The switch image shows the stored FriendNotificationFlag. onClick flips the same
        // preference key.
        FriendNotificationFlag = AppPreferencesUtils.getBoolean(mContext,
                "FriendNotificationFlag");
        if (FriendNotificationFlag) {
            OnOffIv.setBackgroundResource(R.drawable.btn_notification_selected);
        } else {
            OnOffIv.setBackgroundResource(R.drawable.btn_notification_unselected);
        }

        notificationLv = (ListView) findViewById(R.id.notificationLv);
        // The first load needs both a stored user id and a network. The progress dialog is shown
        // only when a thread actually starts, because only a handler message hides it again.
        if (!TextUtils.isEmpty(userId)) {
            if (NetworkHelper.isNetworkAvailable(mContext)) {
                showDialog();
                new NotificationListThread(userId).start();
            } else {
                ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
            }
        } else {
            ToastUtils.showShort(mContext, "亲，您还没有登陆哦！");
        }

        notificationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 跳转修改提醒页面
                Intent intent = new Intent(NotificationActivity.this,
                        AddNotificationActivity.class);
                intent.putExtra("flag", "edit");
                // Passes the tapped model to the edit screen. Request code 2 marks an edit, but
                // onActivityResult checks only the result code.
                intent.putExtra("model", list.get(position));
                startActivityForResult(intent, 2);

            }
        });

        // 长按监听
        notificationLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                // 删除提醒框
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage("您确定要删除此条提醒吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copied to the activity field because the handler later needs the
                                // row to remove. The listener's own position parameter shadows the
                                // field.
                                NotificationActivity.this.position = position;
                                if (NetworkHelper.isNetworkAvailable(mContext)) {
                                    // 打开对话框
                                    showDialog();
                                    // Saved next to position so that case 5 can cancel the deleted
                                    // reminder's alarm after the thread finishes.
                                    remindId = list.get(position).getRemindId();
                                    new DelNotificationThread(userId, list.get(position).getRemindId()).start();
                                } else {
                                    ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        }).create();

                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the edit screen.
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 1 and 2 trigger a reload. Any other code, such as 0 (RESULT_CANCELED),
        // leaves the list as it is.
        if (resultCode == 1 || resultCode == 2) {
            // 刚添加完或者修改完，重新获取提醒列表
            if (!TextUtils.isEmpty(userId)) {
                if (NetworkHelper.isNetworkAvailable(mContext)) {
                    // list stays null when the first load failed
                    if (list != null) list.clear();
                    // 打开进度对话框
                    showDialog();
                    // The handler's case 3 replaces list and the adapter with the fresh result.
                    new NotificationListThread(userId).start();
                } else {
                    ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                }
            } else {
                ToastUtils.showShort(mContext, "亲，您还没有登陆哦！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.addBtn:// 添加提醒
                Intent addintent = new Intent(this, AddNotificationActivity.class);
                addintent.putExtra("flag", "add");
                // Request code 1 marks an add. When this screen is resumed, onActivityResult
                // reloads the list if the result code is 1 or 2.
                startActivityForResult(addintent, 1);
                break;
            case R.id.voiceBtn:// 语音控制
                Intent voiceIntent = new Intent(this, VoiceActivity.class);
                startActivity(voiceIntent);
                break;
            case R.id.OnOffIv:// 开关
                // This local variable reads the stored flag again on each click. Writing the
                // opposite value and swapping the image keeps the preference and the picture in
                // step.
                boolean FriendNotificationFlag = AppPreferencesUtils.getBoolean(
                        mContext, "FriendNotificationFlag");
                if (FriendNotificationFlag) {
                    AppPreferencesUtils.putBoolean(mContext, "FriendNotificationFlag",
                            false);
                    OnOffIv.setBackgroundResource(R.drawable.btn_notification_unselected);
                } else {
                    AppPreferencesUtils.putBoolean(mContext, "FriendNotificationFlag",
                            true);
                    OnOffIv.setBackgroundResource(R.drawable.btn_notification_selected);

                }

                break;
            default:
                break;
        }
    }

    // 设置异常处理
    private void sendException(Exception e, int what) {
        // Puts an optional exception into a pooled Message with the given code. Callers pass null
        // for plain success or failure codes that carry no data. Code 9004 needs obj to be
        // non-null, because the handler calls getMessage on it.
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    // 获取提醒列表线程
    class NotificationListThread extends Thread {

        private String userId;

        public NotificationListThread(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {

            try {
                // Runs the blocking request off the main thread, and "10003" is passed unchanged
                // to every CupBiz call in this class. A null list is reported as code 4, which
                // shows a toast and closes the screen.
                List<NotificationModel> list = cupbiz.GetNotificationList(userId, "10003");
                // 请求结果
                if (list != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    // Code 3 carries the list itself in obj, and the handler casts it back without
                    // a check.
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } else {
                    sendException(null, 4);
                }
            } catch (JSONException e) {
                // A reply that can't be read fails like a null list; a relogin error shows its
                // message.
                e.printStackTrace();
                sendException(null, 4);
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // Network, timeout and no-response errors send the bare codes 9001 to 9003 with no
                // obj. The handler turns each one into a toast from a string resource.
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // The exception travels in obj so that case 9004 can show its message.
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            }
        }

    }

    // 删除闹钟线程
    class DelNotificationThread extends Thread {

        private String userId;
        private String remindId;

        public DelNotificationThread(String userId, String remindId) {
            this.userId = userId;
            this.remindId = remindId;
        }

        @Override
        public void run() {

            try {
                // A return code of 0 means success and is reported as 5. Any other code, or a
                // reply that can't be read, is reported as failure (6).
                int code = cupbiz.DelNotification(userId, remindId, "10003");
                // 请求结果
                if (code == 0) {
                    sendException(null, 5);
                } else {
                    sendException(null, 6);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 6);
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

    // 修改闹钟线程
    class ModifyNotificationThread extends Thread {

        private String userId;
        private String remindId;
        private String remindName;
        private String remindWeeks;
        private String remindTime;
        private String active;


        public ModifyNotificationThread(String userId, String remindId,
                                        String remindName, String remindWeeks, String remindTime, String active) {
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
                // Uses the same mapping as the delete: 0 gives 7, which reloads the list, and any
                // other code gives 8.
                int code = cupbiz.ModifyNotification(userId, remindId, remindName,
                        remindWeeks, remindTime, active, "10003");
                // 请求结果
                if (code == 0) {
                    sendException(null, 7);
                } else {
                    sendException(null, 8);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 8);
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

    class MyHandler extends Handler {
        /**
         * Held weakly, so handleMessage does no work at all once the activity has been collected.
         */
        private WeakReference<NotificationActivity> mActivity;

        public MyHandler(NotificationActivity activity) {
            mActivity = new WeakReference<NotificationActivity>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            NotificationActivity activity = mActivity.get();
            if (activity != null) {
                // Every code hides the progress dialog first, and each caught outcome of a thread
                // sends exactly one message. Cases 1, 2 and 7 show the dialog again when they
                // start a new thread.
                hideDialog();
                switch (msg.what) {
                    case 9001:
                        // Codes 9001 to 9003 carry no obj and map to fixed string resources.
                        ToastUtils.showShort(mContext, getString(R.string.network_instability));
                        break;
                    case 9002:
                        ToastUtils.showShort(mContext, getString(R.string.network_timeout));
                        break;
                    case 9003:
                        ToastUtils.showShort(mContext, getString(R.string.server_not_response));
                        break;
                    case 9004:
                        // For 9004, obj is the BusinessException or ReLoginException passed through
                        // sendException.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(mContext, e.getMessage());
                        break;
                    case 9000:
                        // Calls toString on obj, so any sender of 9000 must provide a non-null
                        // obj.
                        ToastUtils.showShort(mContext, msg.obj.toString());
                        break;
                    // No thread in this class posts codes 1 or 2. Each carries a NotificationModel
                    // and resends it with active set to "0" (case 1, which also drops its alarms as
                    // the delete does) or "1" (case 2).
                    case 1:
                        NotificationModel remodel = (NotificationModel) msg.obj;
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            AlarmUtils.cancelRemind(mContext, remodel.getRemindId());
                            AppPreferencesUtils.removeKey(mContext, "remindId" + remodel.getRemindId());
                            showDialog();
                            new ModifyNotificationThread(remodel.getUserId(),
                                    remodel.getRemindId(), remodel.getTitle(),
                                    remodel.getRemindWeeks(),remodel.getRemindTime(),"0").start();
                        } else {
                            ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                        }
                        break;
                    case 2:
                        NotificationModel remodel2 = (NotificationModel) msg.obj;
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            showDialog();
                            new ModifyNotificationThread(remodel2.getUserId(),
                                    remodel2.getRemindId(), remodel2.getTitle(),
                                    remodel2.getRemindWeeks(), remodel2.getRemindTime(),"1").start();
                        } else {
                            ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                        }
                        break;
                    case 3:// 更新UI
                        // Replaces the field with the newly loaded list and builds a new adapter
                        // around it. The adapter also receives cupbiz and this handler.
                        list = (List<NotificationModel>) msg.obj;
                        adapter = new NotificationManualAdapter(mContext, list,
                                cupbiz, mHandler);
                        notificationLv.setAdapter(adapter);

                        break;
                    case 4:
                        Toast.makeText(activity, "请求失败，请稍后重试!",
                                Toast.LENGTH_SHORT).show();
                        // A failed list load closes the screen instead of showing an empty list.
                        finish();
                        break;
                    case 5:// 删除成功
                        try {
                            AlarmUtils.cancelRemind(mContext, remindId);
                            AppPreferencesUtils.removeKey(mContext, "remindId" + remindId);
                            Toast.makeText(activity, "删除成功!",
                                    Toast.LENGTH_SHORT).show();
                            // For example, deleting the third row set position to 2, so this line
                            // removes index 2 and then refreshes the view. Any exception here,
                            // such as an IndexOutOfBoundsException if the list changed in the
                            // meantime, is only printed.
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                        } catch (Throwable e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 6:
                        Toast.makeText(activity, "删除失败，请稍后重试!",
                                Toast.LENGTH_SHORT).show();

                    case 7:// 修改成功
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            // Clears the old entries before the reload. Case 3 then installs the
                            // new list.
                            list.clear();
                            // 打开进度对话框
                            showDialog();
                            new NotificationListThread(userId).start();
                        } else {
                            ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                        }
                        break;
                    case 8:
                        // A failed modify only shows a toast, and the list keeps its earlier
                        // contents.
                        Toast.makeText(activity, "修改失败，请稍后重试!",
                                Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        }
    }
}
