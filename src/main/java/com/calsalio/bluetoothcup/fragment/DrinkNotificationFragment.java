/*
 * Shows a paged list of drink reminders for the logged-in user and the friend id held in
 * FriendDetailedActivity.friendId. onCreateView builds the list view, adapter, CupBiz and handler
 * and reads the user id from preferences; onActivityCreated then starts the first load, so that
 * order must hold. Each page is fetched on a DrinkRemidListThread, which posts the result list
 * (what 1) or an error code to MyHandler on the main thread. The handler closes the dialog and the
 * list's loading state, replaces or extends fnBeans, which the adapter shares, and then refreshes
 * the adapter. pageIndex is shared: load-more raises it before fetching, and the handler lowers it
 * after a failed load-more.
 */
package com.calsalio.bluetoothcup.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.FriendsNotyBean;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.DrinkNotyAdapter;
import com.calsalio.bluetoothcup.adapter.RankingtAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.ui.FriendDetailedActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.utils.UIUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;
import com.calsalio.bluetoothcup.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 喝水提醒fragment
 */

public class DrinkNotificationFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private Context mContext;
	private XListView rinkinglist;
	private RankingtAdapter adapter;
	private MyHandler mHandler;
	private CupBiz biz;
	protected CustomProgressDialog mShowDialog;
	/**
	 * Backing list shared with DrinkNotyAdapter; only the handler changes it, and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<FriendsNotyBean> fnBeans = new ArrayList<FriendsNotyBean>();
	/**
	 * 1-based page number; loadNetData resets it to 1, and a value above 1 tells the handler to
	 * append instead of replace.
	 */
	private int pageIndex = 1;
	/**
	 * Page size of every request and the load-more threshold: a first page of 7 rows disables
	 * load-more, and a full page of 10 enables it.
	 */
	private int pageRows = 10;
	private DrinkNotyAdapter dnAdapter;
	private String userId;

	protected void showDialog() {
		if (mShowDialog == null) {
			mShowDialog = CustomProgressDialog.createDialog(getActivity());
			mShowDialog.show();
		}
		mShowDialog.show();
	}

	protected void hideDialog() {
		if (mShowDialog != null && mShowDialog.isShowing()) {
			mShowDialog.dismiss();
		}
	}

	/*
	 * 在activity生命周期完成在执行
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("*****DrinkNotyFragment****onActivityCreated++++++++++");
		// Needs mContext, mHandler, biz and userId, which onCreateView sets before this callback
		// runs.
		loadNetData();
	}

	/**
	 * Loads the first page for the static FriendDetailedActivity.friendId. A null or empty
	 * id is sent as an empty string. Without a network, only a toast appears and no dialog opens.
	 */
	public void loadNetData() {
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			pageIndex = 1;
			showDialog();
			if (FriendDetailedActivity.friendId == null || ("").equals(FriendDetailedActivity.friendId)) {
				System.out.println("*****DrinkNotyFragment****onStart++++++++++"
						+ FriendDetailedActivity.friendId);
				new DrinkRemidListThread(userId, "", pageIndex + "", pageRows + "").start();
			} else {
				new DrinkRemidListThread(userId, FriendDetailedActivity.friendId, pageIndex + "",
						pageRows + "").start();
			}
		} else {
			ToastUtils.showShort(mContext,
					"网络异常，请查看您的网络！");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("*****DrinkNotyFragment****onCreateView++++++++++");
		mContext = getActivity();
		View view = inflater.inflate(R.layout.ranking, null);
		// The list in this layout must be an XListView, or the cast throws. Load-more starts
		// disabled and is turned on only after a full first page.
		rinkinglist = (XListView) view.findViewById(R.id.rinkinglist);
		rinkinglist.setPullRefreshEnable(false);// 设置禁止下拉刷新
		rinkinglist.setPullLoadEnable(false);// 设置禁止加载更多
		rinkinglist.setXListViewListener(this);// 自实现加载更多和刷新

		biz = new CupBiz(mContext);
		// Created on the main thread, so messages from worker threads are handled on its looper,
		// where views may be touched.
		mHandler = new MyHandler(this);
		// 获取用户参数
		userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
		dnAdapter = new DrinkNotyAdapter(mContext, fnBeans);
		rinkinglist.setAdapter(dnAdapter);
		return view;
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * The weak reference is only checked for null; the cases then use the enclosing fragment's
	 * fields directly.
	 */
	class MyHandler extends Handler {
		private WeakReference<DrinkNotificationFragment> mActivity;

		public MyHandler(DrinkNotificationFragment activity) {
			mActivity = new WeakReference<DrinkNotificationFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				System.out.println("====handler==="+msg.what);
				DrinkNotificationFragment activity = mActivity.get();
				if (activity != null) {
					// Runs for every reply, success or failure, so the dialog and the load-more
					// footer close however the request ended.
					hideDialog();
					stopLoad();
					// A failed load-more gives its page back, so the next one asks for it again.
					if (msg.what != 1 && pageIndex > 1) {
						pageIndex--;
					}
					switch (msg.what) {
					case 1:
						List<FriendsNotyBean> beans = (List<FriendsNotyBean>) msg.obj;
						// A load-more reply appends its rows; an empty page only brings a toast,
						// and load-more stays enabled.
						if (pageIndex > 1) {
							fnBeans.addAll(beans);
							if (beans.size() == 0) {
								Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
							}
						} else {
							// A first-page reply replaces the rows; an empty one also shows the
							// empty-state view.
							if (beans.size() == 0) {
								UIUtils.emptyUI(mContext, rinkinglist,"暂无喝水提醒");
							}
							fnBeans.clear();
							fnBeans.addAll(beans);
							if (beans.size() < pageRows) {
								rinkinglist
										.setPullLoadEnable(false);
							} else {
								rinkinglist.setPullLoadEnable(true);
							}
						}
						dnAdapter.notifyDataSetChanged();
						if (fnBeans.size() == 0) {
							rinkinglist.setVisibility(View.GONE);
						}
						break;
					case 9000:
						ToastUtils.showShort(mContext, msg.obj.toString());
						break;
					case 9001:
						ToastUtils.showShort(mContext,
								getString(R.string.network_instability));
						break;
					case 9002:
						ToastUtils.showShort(mContext,
								getString(R.string.network_timeout));
						break;
					case 9003:
						ToastUtils.showShort(mContext,
								getString(R.string.server_not_response));
						break;
					// msg.obj is the BusinessException or ReLoginException from the worker, and
					// its message is shown as is.
					case 9004:
						Exception e = (Exception) msg.obj;
						ToastUtils.showShort(mContext, e.getMessage());
						break;
					// Code 2, posted when the fetch returns null, ends here: the dialog closes and
					// a load-more page is rolled back, but no message appears.
					default:
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches one page off the main thread; numbers arrive as strings, so page 2 of 10 rows comes
	 * in as "2" and "10".
	 */
	class DrinkRemidListThread extends Thread {
		private String userId;
		private String friendId;
		private String pageIndex;
		private String pageRows;

		public DrinkRemidListThread(String userId, String friendId,
				String pageIndex, String pageRows) {
			this.userId = userId;
			this.friendId = friendId;
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
		}

		@Override
		public void run() {
			try {
				List<FriendsNotyBean> list = biz.getDrinkRemidList(userId,
						friendId, pageIndex, pageRows,"10003");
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
			} catch (JsonParseException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9003).sendToTarget();
			}
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Without a network nothing is requested and pageIndex is unchanged. The friend id is
		// passed as is, without the mapping of null to an empty string that loadNetData does.
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			pageIndex++;
			new DrinkRemidListThread(this.userId, FriendDetailedActivity.friendId, pageIndex + "",
					pageRows + "").start();
		}

	}

	private void stopLoad() {
		rinkinglist.stopRefresh();
		rinkinglist.stopLoadMore();
	}

	/**
	 * 发送异常消息
	 *
	 * @param e
	 *            异常
	 * @param what
	 *            消息类型
	 */
	private void sendException(Exception e, int what) {
		// Called from the worker thread; the message is queued to mHandler and processed on the
		// main thread.
		Message msg = mHandler.obtainMessage();
		msg.obj = e;
		msg.what = what;
		msg.sendToTarget();
	}
}
