/*
 * Searches for users by keyword and lists them page by page. Tapping the SearchView's first child,
 * submitting a query, or tapping the search icon each resets pageIndex to 1, shows a progress
 * dialog and starts SearchFriendThread. That thread calls UserInfoBiz.searchFriend off the main
 * thread and posts either the list or a failure code to MyHandler. On the main thread, the handler
 * hides the dialog, replaces or extends Alllist, moves to the next page after a full page, and
 * turns on load-more. onLoadMore then fetches that next page with the same keyword. The listeners,
 * the thread and the handler all share keyword and pageIndex.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.SearchFriendsAdapter;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.XListView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 添加好友
 *
 */
@TargetApi(14)
public class AddFriendsActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    /**
     * Shared by all instances. It is used only in stopLoad, which only the handler calls on the
     * main thread, to stamp the list's last-refresh time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private Context mContext;
    private ImageView backIv, emailIv, searchIv, deleteIv, redFlagIv;
    private RelativeLayout resultRe;
    private XListView resultLv;
    private EditText searchContentEt;
    private MyHandler mHandler;

    /**
     * Pages start at 1, and each new search starts there again. The handler moves to the next
     * page only after a full page arrives.
     */
    private int pageIndex = 1;
    /**
     * Rows asked for per page. The handler turns load-more on only after a page this full.
     */
    private int pageRows = 100;
    /**
     * keyword holds the last query: either the text as typed in the SearchView, or the trimmed
     * EditText text after a tap on the search icon. onLoadMore reuses it. userId is read once from
     * preferences in onCreate.
     */
    private String keyword, userId;
    /**
     * Backing list handed to the one SearchFriendsAdapter. It is cleared and refilled in place, so
     * the adapter only needs notifyDataSetChanged.
     */
    private List<Friends> Alllist = new ArrayList<Friends>();
    private SearchFriendsAdapter adapter;
    private UserInfoBiz biz;

    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_friends);
        mContext = this;
        // The handler and biz are set here, before any listener can start a search thread, because
        // the thread reads both.
        mHandler = new MyHandler(this);
        biz = new UserInfoBiz(mContext);
        userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");

        backIv = (ImageView) findViewById(R.id.backIv);
        emailIv = (ImageView) findViewById(R.id.emailIv);
        resultRe = (RelativeLayout) findViewById(R.id.resultRe);
        resultLv = (XListView) findViewById(R.id.resultLv);
        searchIv = (ImageView) findViewById(R.id.searchIv);
        deleteIv = (ImageView) findViewById(R.id.deleteIv);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        redFlagIv = (ImageView) findViewById(R.id.redFlagIv);
        mSearchView = (SearchView) findViewById(R.id.searchView);

        // 展开搜索框并取消焦点
        mSearchView.onActionViewExpanded();
        // The search field is shown expanded from the start, but it neither takes nor keeps focus.
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
        // Tapping the SearchView's first child runs the same search as a submit, using the keyword
        // last stored by onQueryTextChange.
        mSearchView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showShort(mContext,
                            "请输入要查询的关键字！");
                } else {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        // A new search always asks for page 1. The handler clears the old results
                        // when a page-1 reply arrives.
                        pageIndex = 1;
                        showDialog();
                        new SearchFriendThread(keyword).start();
                    } else {
                        ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                    }
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showShort(mContext,
                            "请输入要查询的关键字！");
                } else {
                    System.out.println("==keyword==" + keyword);
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        pageIndex = 1;
                        showDialog();
                        new SearchFriendThread(keyword).start();
                    } else {
                        ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                    }
                }
                // Returning false leaves SearchView free to run its own default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored as typed, without trimming, unlike the search-icon path. The toast shows
                // each time the field becomes empty, including when the user clears it.
                keyword = newText;
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showShort(mContext,"请输入要查询的关键字！");
                }
                return false;
            }
        });

        backIv.setOnClickListener(this);
        emailIv.setOnClickListener(this);
        searchIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);

        // Load-more stays off until the handler sees a full page. Pull-to-refresh stays off, and
        // onRefresh does nothing.
        resultLv.setPullLoadEnable(false);
        resultLv.setPullRefreshEnable(false);
        resultLv.setXListViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AppPreferencesUtils.getBoolean(mContext,
                "NotificationFlag")) {
            redFlagIv.setVisibility(View.GONE);
        } else {
            redFlagIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.emailIv:
                // 保存 信封图标 隐藏的状态
                AppPreferencesUtils.putBoolean(mContext, "NotificationFlag", false);
                Intent intent = new Intent(this, AddFriendsInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.searchIv:
                // Reads the EditText rather than the SearchView and overwrites keyword, so later
                // load-more pages use this text.
                keyword = searchContentEt.getEditableText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showShort(mContext,
                            "请输入要查询的关键字！");
                } else {
                    if (NetworkHelper.isNetworkAvailable(mContext)) {
                        pageIndex = 1;
                        showDialog();
                        new SearchFriendThread(keyword).start();
                    } else {
                        ToastUtils.showShort(mContext, "网络连接不可用，请查看您的网络！");
                    }
                }
                break;
            case R.id.deleteIv:
                // Clears only the EditText; keyword and the results on screen stay as they are.
                searchContentEt.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Created in onCreate, so it runs on the main thread's looper, and all UI work after a search
     * happens here. Messages are ignored once the weak reference no longer yields the activity.
     */
    class MyHandler extends Handler {
        private WeakReference<AddFriendsActivity> mActivity;

        public MyHandler(AddFriendsActivity activity) {
            mActivity = new WeakReference<AddFriendsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddFriendsActivity activity = mActivity.get();
            if (activity != null) {
                // Every message closes the progress dialog first. Code 153 then opens it again.
                hideDialog();
                mSearchView.setFocusable(false);
                mSearchView.clearFocus();

                // The thread in this file posts only 1, 2 and 9001 to 9004. This handler is also
                // passed to SearchFriendsAdapter.
                switch (msg.what) {
                    case 153:// 网络正在加载界面
                        showDialog();
                        break;

                    case 1:
                        resultRe.setVisibility(View.VISIBLE);
                        List<Friends> list = (List<Friends>) msg.obj;

                        if (list != null && list.size() > 0) {
                            // Example: a first reply of 100 rows moves pageIndex from 1 to 2 and
                            // enables load-more. A later reply of 40 rows disables load-more and
                            // leaves pageIndex at 2.
                            if (list.size() == pageRows) {
                                pageIndex++;
                                resultLv.setPullLoadEnable(true);
                            } else {
                                resultLv.setPullLoadEnable(false);
                            }

                            // A first page (arg1, the page asked for) replaces the list; a
                            // load-more appends its page.
                            if (msg.arg1 == 1) Alllist.clear();
                            Alllist.addAll(list);

                            if (adapter == null) {
                                adapter = new SearchFriendsAdapter(mContext, Alllist, mHandler, biz);
                                resultLv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty reply, even to a load-more, clears all shown results as
                            // well as showing the not-found toast.
                            ToastUtils.showShort(mContext,
                                    "您搜索的用户不存在");
                            Alllist.clear();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Ends the list's refresh and load-more states on both branches, so a
                        // load-more indicator stops even when the page came back empty.
                        stopLoad();
                        break;
                    // Sent when searchFriend returns null instead of a list, or its reply can't be
                    // read.
                    case 2:
                        // No toast is shown for failures other than the 9000-range codes; both a
                        // null list and an unreadable reply end up here.
                        Toast.makeText(activity, "请求失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(activity, "申请添加好友成功，请等待对方验证!", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(activity, "申请添加好友失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        Toast.makeText(activity, "恭喜你们已经成为好友啦!", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        Toast.makeText(activity, "同意添加好友失败，请稍后重试!", Toast.LENGTH_SHORT).show();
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
                    case 9004:
                        // obj must be a non-null Exception: the BusinessException or
                        // ReLoginException that this screen or its SearchFriendsAdapter sends.
                        Exception e = (Exception) msg.obj;
                        ToastUtils.showShort(mContext, e.getMessage());
                        break;
                    case 9000:
                        // Expects a non-null obj, whose toString becomes the toast text. No code
                        // in this file posts 9000.
                        ToastUtils.showShort(mContext, msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes a pooled Message. e is null for code 2, whose case never reads obj.
     */
    private void sendException(Exception e, int code) {
        Message msg = Message.obtain();
        msg.obj = e;
        msg.what = code;
        mHandler.sendMessage(msg);
    }

    /**
     * 查询好友
     */
    class SearchFriendThread extends Thread {
        /**
         * Keyword copied when the thread is created. pageIndex, by contrast, is read from the
         * activity when run executes.
         */
        private String keyword;

        public SearchFriendThread(String keyword) {
            this.keyword = keyword;
        }

        public void run() {
            try {
                List<Friends> list = biz.searchFriend(userId, keyword,
                        pageIndex, pageRows, "10003");

                if (list != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    // arg1 carries the page this request asked for, so the handler can tell a
                    // first page, which it clears, from a load-more, which it appends.
                    msg.arg1 = pageIndex;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                } else {
                    // A null list is treated the same as an unreadable reply: code 2.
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
                // Printed rather than logged through LogUtils, but it reaches the handler as 9004,
                // just like BusinessException, so its message is shown as a toast.
                sendException(e, 9004);
            } catch (JsonParseException e) {
                e.printStackTrace();
                sendException(null, 2);
            } catch (JSONException e) {
                e.printStackTrace();
                sendException(null, 2);
            }
        }
    }

    private void stopLoad() {
        resultLv.stopRefresh();
        resultLv.stopLoadMore();
        // Shows the current time in yyyy-MM-dd HH:mm:ss form as the last-refresh label.
        resultLv.setRefreshTime(dateFormat.format(new Date(System
                .currentTimeMillis())));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Does not reset pageIndex. It fetches the page the handler moved to after the last full
        // page, for the stored keyword.
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            showDialog();
            new SearchFriendThread(keyword).start();
        } else {
            ToastUtils.showShort(mContext,
                    "网络部可用，请检查您的网络！");
        }
    }
}
