/*
 * Shows the logged-in user's PK records one page at a time, using a worker thread and a Handler.
 * loadNetData and onLoadMore start a DrinkPKListThread, which calls CupBiz off the main thread.
 * The thread posts either the list (what 1) or an error code (9001–9004) to MyHandler on the main
 * thread. pageIndex is shared by all three paths: load-more raises it before the request, the
 * handler lowers it again on failure, and page 1 replaces the list. When
 * FriendDetailedActivity.friendId is non-empty, loadNetData passes it to the request.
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
import com.calsalio.app.model.FriendsPKBean;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.PKrecodeAdapter;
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

public class PKHistoryFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	private Context mContext;
	private MyHandler mHandler;
	private CupBiz biz;
	private PKrecodeAdapter dnAdapter;

	/**
	 * Created on the first showDialog call and reused after that.
	 */
	protected CustomProgressDialog mShowDialog;
	private XListView rinkinglist;
	private String userId;
	private RankingtAdapter adapter;
	/**
	 * Backing list shared with dnAdapter; it is changed only inside handleMessage, which runs on
	 * the main thread.
	 */
	private List<FriendsPKBean> fnBeans = new ArrayList<FriendsPKBean>();
	/**
	 * Page numbers start at 1; pageRows is the page size and also the cutoff for enabling
	 * load-more.
	 */
	private int pageIndex = 1;
	private int pageRows = 10;

	/**
	 * Creates the shared progress dialog if needed and shows it.
	 */
	protected void showDialog() {
		if (null == mShowDialog) {
			mShowDialog = CustomProgressDialog.createDialog(getActivity());
			mShowDialog.show();
		}
		mShowDialog.show();
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so extra calls do nothing.
	 */
	protected void hideDialog() {
		if (mShowDialog != null && mShowDialog.isShowing()) {
			mShowDialog.dismiss();
		}
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.ranking, null);
		rinkinglist = (XListView) view.findViewById(R.id.rinkinglist);
		// Both pull gestures start off; the handler turns load-more on after a full first page.
		rinkinglist.setPullLoadEnable(false);
		rinkinglist.setPullRefreshEnable(false);
		rinkinglist.setXListViewListener(this);
		biz = new CupBiz(mContext);
		mHandler = new MyHandler(this);
		// The user id is read once, when the view is created.
		userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
		dnAdapter = new PKrecodeAdapter(mContext, fnBeans);
		rinkinglist.setAdapter(dnAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this screen loads the first page again.
		loadNetData();
		super.onStart();
	}

	public void loadNetData() {
		if (NetworkHelper.isNetworkAvailable(mContext)) { // 如果网络可用
			// Each load starts again from the first page, which replaces the list.
			pageIndex = 1;
			showDialog();
			// A null or empty static friendId sends an empty friend id instead.
			if (FriendDetailedActivity.friendId != null
					&& !"".equals(FriendDetailedActivity.friendId)) {
				new DrinkPKListThread(userId, FriendDetailedActivity.friendId,
						"" + pageIndex, "" + pageRows).start();
			} else {
				new DrinkPKListThread(userId, "", "" + pageIndex, ""
						+ pageRows).start();
			}
		} else {
			ToastUtils.showShort(mContext,
					"网络异常，请查看您的网络！");
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Wraps an exception and a code in one message; for case 9004 the handler shows the
	 * exception's message.
	 */
	private void sendException(Exception e, int what) {
		Message msg = mHandler.obtainMessage();
		msg.obj = e;
		msg.what = what;
		msg.sendToTarget();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		System.out.println("====加载更多====");
		if (NetworkHelper.isNetworkAvailable(mContext)) { // 如果网络可用
			// The page is raised before the request and lowered again by the handler on failure;
			// without a network nothing happens and the page stays put.
			pageIndex = pageIndex + 1;
			new DrinkPKListThread(userId, FriendDetailedActivity.friendId, "" + pageIndex, ""
					+ pageRows).start();
		}
	}

	/**
	 * Carries all request arguments as strings and posts exactly one message to mHandler for each
	 * run.
	 */
	class DrinkPKListThread extends Thread {
		private String userId, friendId, pageIndex, pageRows;

		public DrinkPKListThread(String userId, String friendId,
				String pageIndex, String pageRows) {
			this.userId = userId;
			this.friendId = friendId;
			this.pageIndex = pageIndex;
			this.pageRows = pageRows;
		}

		@Override
		public void run() {
			try {
				// A blocking call, which is why it runs on this thread and not the main thread.
				List<FriendsPKBean> list = biz.getDrinkPKList(userId, friendId,
						pageIndex, pageRows, "10003");
				// A null list posts code 2, which has no case in the handler, so only the shared
				// cleanup runs: dialog hidden, footer reset, page lowered.
				if (list != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} else {
					sendException(null, 2);
				}
			} catch (NetworkException e) {
				// Network failure leads to the instability toast (9001).
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// Timeout leads to the timeout toast (9002).
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// Server, Gson and org.json failures all share code 9003.
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// Business and re-login failures both use 9004 and show the exception's own
				// message.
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

	class MyHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep the fragment reachable through this
		 * field.
		 */
		private WeakReference<PKHistoryFragment> mActivity;

		public MyHandler(PKHistoryFragment activity) {
			mActivity = new WeakReference<PKHistoryFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				System.out.println("====handler===" + msg.what);
				PKHistoryFragment activity = mActivity.get();
				// Messages that arrive after the fragment is collected are dropped.
				if (activity != null) {
					hideDialog(); // 隐藏对话框
					// Runs for every message, so the load-more footer stops even on an error.
					rinkinglist.stopLoadMore();
					// A failed load-more gives its page back, so the next one asks for it again.
					if (msg.what != 1 && pageIndex > 1) {
						pageIndex--;
					}
					switch (msg.what) {
					case 1:

						List<FriendsPKBean> beans = (List<FriendsPKBean>) msg.obj;
						// A page above 1 means load-more, so rows are appended; for example, if
						// page 2 returns 0 rows the list stays the same and a no-more-data toast
						// shows.
						if (pageIndex > 1) {
							fnBeans.addAll(beans);
							if (beans.size() == 0) {
								Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
							}
						} else {
							// An empty first page shows the empty-state UI.
							if(beans.size() == 0){//如果没有内容，则显示为空的UI
								UIUtils.emptyUI(mContext, rinkinglist,"暂无PK记录");
							}
							fnBeans.clear();
							fnBeans.addAll(beans);
							// A full first page (10 of 10 rows) enables load-more; a short one
							// (say 7 rows) disables it, because no further page is expected.
							if (beans.size() < pageRows) {
								rinkinglist.setPullLoadEnable(false);
							} else {
								rinkinglist.setPullLoadEnable(true);
							}
						}
						dnAdapter.notifyDataSetChanged();
						// With no rows at all, the list view is hidden.
						if (fnBeans.size() == 0) {
							rinkinglist.setVisibility(View.GONE);
						}
						break;
					case 9000:
						ToastUtils.showShort(mContext,
								msg.obj.toString());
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
					case 9004:
						// msg.obj is the exception passed to sendException.
						Exception e = (Exception) msg.obj;
						ToastUtils.showShort(mContext,
								e.getMessage());
						break;
					}
				}
			} catch (Throwable e) {
				// Any failure in handling is printed and swallowed, so the main thread keeps
				// running.
				e.printStackTrace();
			}
		}
	}
}
