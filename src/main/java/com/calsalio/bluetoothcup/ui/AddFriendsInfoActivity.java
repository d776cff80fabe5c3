/*
 * Shows the records of other users adding the current user as a friend. onCreate runs initView,
 * then initParams, then loadAddInfoList; the adapter needs infoLv, and the fetch thread needs biz,
 * userId and mHandler. GetAddInfoList calls CupBiz.addInfoList off the main thread and posts the
 * list or a failure code to MyHandler. The handler replaces addInfoList in place for the adapter.
 * The same handler goes to AddFriendsInfoAdapter, and on code 3 it fetches the list again.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.AddFriendsInfoAdapter;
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
import com.calsalio.bluetoothcup.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddFriendsInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private Context mContext;
    /**
     * Kept as strings and never changed in this file, so only page "1" of "10" rows is ever asked
     * for.
     */
    private String userId, pageIndex = "1", pageRows = "10";
    private CupBiz biz;
    private MyHandler mHandler;
    private ImageView backIv;
    /**
     * Filled in place and shared with the adapter, so notifyDataSetChanged is enough to redraw the
     * list.
     */
    private List<Friends> addInfoList = new ArrayList<Friends>();
    private AddFriendsInfoAdapter adapter;
    private ListView infoLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_friends_info);
        mContext = this;

        initView();
        initParams();
        loadAddInfoList();
        // Clears the flag that AddFriendsActivity reads in onResume; this runs after the fetch
        // thread has started.
        AppPreferencesUtils.putBoolean(mContext, "NotificationFlag", false);
    }

    private void initParams() {
        biz = new CupBiz(mContext);
        mHandler = new MyHandler(this);
        userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");

        // The adapter gets the handler and userId, so codes it posts land in MyHandler below.
        adapter = new AddFriendsInfoAdapter(mContext, addInfoList, userId,
                mHandler);
        infoLv.setAdapter(adapter);
        // The list is still empty at this point; rows arrive later through code 1.
        adapter.notifyDataSetChanged();
    }

    private void loadAddInfoList() {
        if (NetworkHelper.isNetworkAvailable(mContext)) {
            // No progress dialog is opened for this fetch, although the handler calls hideDialog
            // on every message.
            new GetAddInfoList().start();
        } else {
            Toast.makeText(mContext, "网络异常，请稍后重试!", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, responseCode, intent);
    }

    /**
     * Created in initParams during onCreate, so it runs on the main thread's looper. Messages are
     * ignored once the activity is no longer reachable through the weak reference.
     */
    class MyHandler extends Handler {
        private WeakReference<AddFriendsInfoActivity> mActivity;

        public MyHandler(AddFriendsInfoActivity activity) {
            mActivity = new WeakReference<AddFriendsInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddFriendsInfoActivity activity = mActivity.get();
            if (activity != null) {
                hideDialog();
                switch (msg.what) {
                    case 1:
                        List<Friends> fs = (List<Friends>) msg.obj;

                        // Replaces rather than appends, since only one page is ever fetched.
                        addInfoList.clear();
                        addInfoList.addAll(fs);
                        adapter.notifyDataSetChanged();

                        // An empty reply puts the "暂无记录" placeholder on infoLv through
                        // UIUtils.emptyUI.
                        if (addInfoList.size() == 0) {
                            UIUtils.emptyUI(mContext, infoLv, "暂无记录");
                        }
                        break;
                    // Codes 2102, 2103, 3 and 4 are not posted anywhere in this file; this handler
                    // is also given to AddFriendsInfoAdapter.
                    case 2102:
                        Toast.makeText(activity, "对方尚未请求加好友",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2103:
                        Toast.makeText(activity, "自己已成为对方的好友",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(activity, "添加好友成功",
                                Toast.LENGTH_SHORT).show();
                        // After a successful add, the list is fetched again when the network is
                        // up. If it is down, nothing is fetched and no toast is shown.
                        if (NetworkHelper.isNetworkAvailable(mContext)) {
                            new GetAddInfoList().start();
                        }
                        break;
                    case 4:
                        Toast.makeText(activity, "添加好友失败，请稍后重试！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 9001:// 网络不稳定
                        ToastUtils.showShort(mContext, getString(R.string.network_instability));
                        break;
                    case 9002:// 网络超时
                        ToastUtils.showShort(mContext, getString(R.string.network_timeout));
                        break;
                    case 9003:// 服务器无响应
                        ToastUtils.showShort(mContext, getString(R.string.server_not_response));
                        break;
                    // obj must be a non-null Exception. In this file, only the BusinessException
                    // and ReLoginException paths post 9004.
                    case 9004:
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(mContext, e.getMessage());
                        break;
                    case 9000:
                        // Expects a non-null obj, whose toString becomes the toast text. No code
                        // in this file posts 9000.
                        ToastUtils.showShort(mContext, msg.obj.toString());
                        break;
                    // Code 2, sent for a null list or an unreadable reply, has no case, so it only
                    // hides the dialog.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 查询自己被人添加好友的记录
     */
    class GetAddInfoList extends Thread {
        @Override
        public void run() {
            try {
                // Asks for the first page of ten using the fixed string fields.
                List<Friends> list = biz.addInfoList(userId,
                        pageIndex, pageRows, "10003");

                if (list != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } else {
                    sendException(null, 2);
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
                // An unreadable reply counts as no list.
                e.printStackTrace();
                sendException(null, 2);
            }
        }
    }

    /**
     * msg.obj may be null, as with code 2. Only the 9004 path (business or relogin failure) passes
     * a real exception, because its handler calls getMessage on it.
     */
    private void sendException(Exception e, int code) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = code;
        mHandler.sendMessage(msg);
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.backIv);
        infoLv = (ListView) findViewById(R.id.infoLv);
        backIv.setOnClickListener(this);
        infoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }
}
