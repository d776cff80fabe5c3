/*
 * Shows the logged-in user's health test records as a paged list. onCreate sets up the views and
 * calls initInfo, which starts a GetHealthTestList worker thread when a user id is stored and the
 * network is up; onLoadMore starts the same thread for the next page. The worker asks CupBiz for
 * page pageIndex of pageRows rows and posts either the list or an error code to MyHandler.
 * MyHandler was built in onCreate, so it runs on the main thread: it hides the dialog, appends
 * rows to allList and advances pageIndex. pageIndex, pageRows and userId are read by the worker
 * and changed only on the main thread.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.calsalio.app.model.HealthModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.HealthHistoryAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 测试历史
 */
public class TestHistoryActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Context mContext;
    private MyHandler mHandler;
    private Resources mResources;
    private ImageView backIv;//返回

    private XListView historyLv;
    private CupBiz cupbiz;
    /**
     * Rows requested per page; a reply of exactly this many rows is what turns pull-to-load-more
     * on.
     */
    private int pageRows = 10;
    /**
     * One-based page number sent with each request; only the handler advances it, after a
     * non-empty page arrives, so an empty or failed request asks for the same page again next
     * time.
     */
    private int pageIndex = 1;
    /**
     * Holds every page loaded so far and is the adapter's backing list, so pages must be appended
     * to it and it must not be replaced.
     */
    private List<HealthModel> allList = new ArrayList<>();
    private HealthHistoryAdapter adapter;
    /**
     * Shared by all instances but used only from stopLoad on the main thread.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history);
        mContext = this;
        mHandler = new MyHandler(this);
        cupbiz = new CupBiz(mContext);
        mResources = getResources();

        backIv = (ImageView) findViewById(R.id.backIv);
        historyLv = (XListView) findViewById(R.id.historyLv);
        // Both pull gestures start disabled; load-more is switched on by the handler after a full
        // page, and refresh stays off because onRefresh does nothing.
        historyLv.setPullLoadEnable(false);
        historyLv.setPullRefreshEnable(false);
        historyLv.setXListViewListener(this);
        backIv.setOnClickListener(this);
        initInfo();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }

    /**
     * Hands an exception (or null) and a result code to MyHandler; code 2 is sent with a null
     * object, while 9004 carries the exception whose message is shown.
     */
    private void sendException(Exception e, int what) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = what;
        mHandler.sendMessage(msg);
    }

    /**
     * 初始化加载健康测试信息
     */
    private void initInfo() {
        // With no stored user id nothing is requested and no message is shown.
        userId = AppPreferencesUtils.getString(this, "last_login_user_id");
        if (!TextUtils.isEmpty(userId)) {
            if (NetworkChecker.isNetworkAvailable(mContext)) {
                showDialog();
                // The dialog shown here is hidden by MyHandler when any reply arrives, whatever
                // its code.
                new GetHealthTestList().start();
            } else {
                ToastUtils.showShort(mContext, "网络部可用，请检查您的网络！");
            }
        }
    }

    /**
     * 当前页面网络请求结束 刷新完成并记录刷新的时间
     */
    private void stopLoad() {
        historyLv.stopRefresh();
        historyLv.stopLoadMore();
        // Stamps the list header with the time this request finished, as yyyy-MM-dd HH:mm:ss.
        historyLv.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Requests the page at the current pageIndex, which the previous successful reply has
        // already advanced.
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            showDialog();
            new GetHealthTestList().start();
        } else {
            ToastUtils.showShort(mContext, "网络部可用，请检查您的网络！");
        }
    }

    /**
     * 获取健康测试信息列表
     */
    class GetHealthTestList extends Thread {
        @Override
        public void run() {
            try {
                try {
                    // This call blocks on the network, which is why it runs on this worker thread
                    // and not on the main thread.
                    List<HealthModel> list = cupbiz.getHealthTestList(userId, pageIndex, pageRows, "10003");
                    if (list != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = list;
                        mHandler.sendMessage(msg);
                    } else {
                        // A null list is reported the same way as a JSON parse failure, as code 2.
                        sendException(null, 2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendException(null, 2);
                }
            } catch (NetworkException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // Codes 9001 to 9003 carry no object; the handler turns each one into a fixed
                // string resource.
                mHandler.obtainMessage(9001).sendToTarget();
            } catch (NetworkTimeoutException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9002).sendToTarget();
            } catch (ServerNotResponseException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                mHandler.obtainMessage(9003).sendToTarget();
            } catch (BusinessException e) {
                LogUtils.e(mContext, e.getMessage(), e);
                // BusinessException and ReLoginException both map to 9004, so the user sees the
                // exception's own message.
                sendException(e, 9004);
            } catch (ReLoginException e) {
                e.printStackTrace();
                sendException(e, 9004);
            }
        }
    }

    /**
     * Holds the activity only weakly and does nothing once the activity has been collected.
     */
    class MyHandler extends Handler {
        private WeakReference<TestHistoryActivity> mActivity;

        public MyHandler(TestHistoryActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TestHistoryActivity activity = mActivity.get();
            if (activity != null) {
                // The progress dialog is closed before any branch runs, so errors close it too.
                activity.hideDialog();
                switch (msg.what) {
                    case 1:
                        List<HealthModel> list = (List<HealthModel>) msg.obj;
                        if (list != null && list.size() > 0) {
                            pageIndex++;
                            // With pageRows 10, a reply of 10 rows enables load-more because
                            // another page may exist; a reply of 7 rows marks the last page and
                            // disables it.
                            if (list.size() == pageRows) {
                                historyLv.setPullLoadEnable(true);
                            } else {
                                historyLv.setPullLoadEnable(false);
                            }
                            // The adapter is built once on allList itself, so later pages are
                            // appended to that list and then notifyDataSetChanged is called.
                            allList.addAll(list);
                            if (adapter == null) {
                                adapter = new HealthHistoryAdapter(mContext, allList);
                                historyLv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty or null page leaves pageIndex and allList unchanged and
                            // shows only this toast.
                            ToastUtils.showShort(mContext, "还没有健康测试数据哦！");
                        }
                        stopLoad();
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
                    case 9004:
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(mContext, e.getMessage());
                        break;
                    case 9000:
                        ToastUtils.showShort(mContext, msg.obj.toString());
                        break;
                    case 2:
                        // Code 2 covers both a null list and a JSON parse failure, and it shows
                        // this fixed text.
                        Toast.makeText(activity, "添加失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
