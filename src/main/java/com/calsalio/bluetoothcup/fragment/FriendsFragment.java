/*
 * Shows the logged-in user's friend list and opens either a friend's detail screen or the
 * interaction history. onCreateView only inflates and finds views; onActivityCreated then builds
 * the handler, UserInfoBiz, adapter and listeners, and onResume reloads the list on each resume.
 * The list is fetched on getFriendListThread, which posts the result (what 1) or an error code to
 * MyHandler on the main thread. There friendsList, which FriendsAdapter shares, is replaced. The
 * same handler is handed to the adapter and also answers codes 3 and 4, which either open a PK
 * screen or report that it failed.
 */
package com.calsalio.bluetoothcup.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalio.app.model.FriendDetailBean;
import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.FriendsAdapter;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.ui.FriendDetailedActivity;
import com.calsalio.bluetoothcup.ui.InteractionHistoryActivity;
import com.calsalio.bluetoothcup.ui.PKActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.utils.UIUtils;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FriendsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Also used as the extras key under which the clicked Friends object is passed to
	 * FriendDetailedActivity.
	 */
	public static String TAG = "FriendsFragment";
	private Context mContext;
	private ListView friendslist;
	private RelativeLayout historyRe;
	private FriendsAdapter adapter;
	private MyHandler mHandler;
	private UserInfoBiz biz;
	private String userId;
	protected CustomProgressDialog mShowDialog;
	/**
	 * Backing list shared with FriendsAdapter; each successful load replaces its contents in full.
	 */
	private List<Friends> friendsList = new ArrayList<Friends>();
	/**
	 * Today's date as year-month-day text, set once in onActivityCreated and passed to the
	 * adapter.
	 */
	private String drinkTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.frients, null);
		friendslist = (ListView) view.findViewById(R.id.friendslist);
		historyRe = (RelativeLayout) view.findViewById(R.id.historyRe);
		return view;
	}

	/*
	 * 在activity生命周期完成在执行
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created on the main thread before the adapter, because the adapter receives it and the
		// worker thread posts to it.
		mHandler = new MyHandler(this);
		biz = new UserInfoBiz(mContext);
		// 获取用户参数
		userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		drinkTime = formatter.format(curDate);

		adapter = new FriendsAdapter(getActivity(), friendsList,
				drinkTime, mHandler);
		friendslist.setAdapter(adapter);

		historyRe.setOnClickListener(this);

		friendslist.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so returning from a detail or PK screen shows a fresh list;
		// with no network only a toast appears.
		loadFriendList();
		super.onResume();
	}

	public void loadFriendList() {
		if (NetworkHelper.isNetworkAvailable(mContext)) {
			new getFriendListThread().start();
		} else {
			Toast.makeText(getActivity(), "网络异常，请稍后重试!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.historyRe:// 互动历史
			Intent intent = new Intent(getActivity(),
					InteractionHistoryActivity.class);
			startActivity(intent);
			break;

		}
	}

	class getFriendListThread extends Thread {
		@Override
		public void run() {
			try {
				List<Friends> list = biz.getFriendList(userId,"10003");
				if (list != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} else {
					// A null list is sent as code 2, which MyHandler has no case for, so nothing
					// is shown.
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
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the main thread's looper. The weak reference is only checked for null; the cases
	 * then use the enclosing fragment's fields directly.
	 */
	class MyHandler extends Handler {
		private WeakReference<FriendsFragment> mActivity;

		public MyHandler(FriendsFragment activity) {
			mActivity = new WeakReference<FriendsFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				FriendsFragment activity = mActivity.get();
				if (activity != null) {
					switch (msg.what) {
					case 1:
						List<Friends> fs = (List<Friends>) msg.obj;
						// Clearing and then adding keeps the same list object the adapter holds,
						// so notifyDataSetChanged sees the new rows.
						friendsList.clear();
						friendsList.addAll(fs);
						adapter.notifyDataSetChanged();
						if (friendsList.size() == 0) {
							UIUtils.emptyUI(mContext,friendslist,"暂无好友列表哦~~");
						}
						break;
					// Codes 3 and 4 are not posted anywhere in this class; for code 3, msg.obj
					// must be a FriendDetailBean whose score, avatar, name and id are passed to
					// PKActivity.
					case 3:
						FriendDetailBean bean  = (FriendDetailBean) msg.obj;
						Intent intent = new Intent(mContext,PKActivity.class);
						intent.putExtra("friendScore", bean.getScore());
						// The user's own score comes from preferences under the key "mySorce", not
						// from the message.
						intent.putExtra("myScore", AppPreferencesUtils.getString(mContext, "mySorce"));
						intent.putExtra("friendIcon", bean.getUserAvatar());
						intent.putExtra("friendName", bean.getUserName());
						intent.putExtra("friendId", bean.getUserId());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.pk_activity_in, 0);
						break;
					case 4:
						ToastUtils.showShort(mContext, "PK失败，请稍后重试!");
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
					case 9004:
						Exception e = (Exception) msg.obj;
						ToastUtils.showShort(mContext, e.getMessage());
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	private void sendException(Exception e, int what) {
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
			// position indexes friendsList directly, so it must match the adapter's row order,
			// which holds while both share the list.
			Friends f = friendsList.get(position);
			Intent intent = new Intent(getActivity(), FriendDetailedActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(TAG, f);
			intent.putExtras(mBundle);
			// Started through the hosting activity, so the result for request code 1 is delivered
			// to that activity's onActivityResult, not to this fragment's.
			this.getActivity().startActivityForResult(intent, 1);
	}
}
