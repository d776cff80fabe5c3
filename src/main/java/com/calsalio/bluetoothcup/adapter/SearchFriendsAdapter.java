/*
 * Shows friend-search results and lets the user send or accept a friend request from a row.
 * getView fills in avatar, name, and phone or email, shows one of four action views chosen by the
 * row's status string, and binds click listeners that hold the row position. A click checks the
 * network, sends 153 to the caller's mHandler and starts a worker thread that calls biz; a success
 * comes back to myHandler, which updates that row's status and refreshes the list, while failures
 * go to mHandler as message codes. myHandler casts context to AddFriendsActivity, so the adapter
 * must be built with that activity.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.ui.AddFriendsActivity;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.util.List;

import org.json.JSONException;

/**
 * 描述：好友查询的适配器
 * 
 */
public class SearchFriendsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Rows are read here and their status is changed in place by myHandler; a position captured at
	 * click time indexes this list when the reply arrives, so reordering it in between would
	 * update a different row.
	 */
	private List<Friends> list;

	/**
	 * The owner's handler: it gets 153 before each request, and the failure codes 4, 6 and 9001 to
	 * 9004.
	 */
	private Handler mHandler;
	
	private UserInfoBiz biz;

	public SearchFriendsAdapter(Context context, List<Friends> list, Handler mHandler, UserInfoBiz biz) {
		this.context = context;
		this.list = list;
		this.mHandler = mHandler;
		this.biz = biz;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_friends_item, null);
			mHolderView = new HolderView();
			mHolderView.friendPhotoIv = (CircleRemoteImageView) convertView.findViewById(R.id.friendPhotoIv);
			mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			mHolderView.telTv = (TextView) convertView.findViewById(R.id.telTv);
			mHolderView.addTv = (TextView) convertView.findViewById(R.id.addTv);
			mHolderView.yishenqingTv = (TextView) convertView.findViewById(R.id.yishenqingTv);
			mHolderView.agreeTv = (TextView) convertView.findViewById(R.id.agreeTv);
			mHolderView.alreadyfriendTv = (TextView) convertView.findViewById(R.id.alreadyfriendTv);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		// Must be non-null, since it is compared with equals below.
		String status = list.get(position).getStatus();
		
		mHolderView.friendPhotoIv.setImageUrl(list.get(position).getAvatar());
		mHolderView.nameTv.setText(list.get(position).getUserName());
		String strEmail = list.get(position).getEmail();
		String strPhone = list.get(position).getPhone();
		// Email stands in only when the phone is empty and the email is not; e.g. phone "" with an
		// email set shows the email, while both empty shows the empty phone.
		if (TextUtils.isEmpty(strPhone) && !TextUtils.isEmpty(strEmail)) {
			mHolderView.telTv.setText(strEmail);
		} else {
			mHolderView.telTv.setText(list.get(position).getPhone());
		}
		
		// One action view is made visible: "0" add, "1" the already-applied label, "2" agree, "3"
		// and "4" the already-friend label. Any other value leaves all four as the recycled view
		// had them.
		if (status.equals("0")) {
			mHolderView.addTv.setVisibility(View.VISIBLE);
			mHolderView.yishenqingTv.setVisibility(View.GONE);
			mHolderView.agreeTv.setVisibility(View.GONE);
			mHolderView.alreadyfriendTv.setVisibility(View.GONE);
		} else if (status.equals("1")) {
			mHolderView.addTv.setVisibility(View.GONE);
			mHolderView.yishenqingTv.setVisibility(View.VISIBLE);
			mHolderView.agreeTv.setVisibility(View.GONE);
			mHolderView.alreadyfriendTv.setVisibility(View.GONE);
		} else if (status.equals("2")) {
			mHolderView.addTv.setVisibility(View.GONE);
			mHolderView.yishenqingTv.setVisibility(View.GONE);
			mHolderView.agreeTv.setVisibility(View.VISIBLE);
			mHolderView.alreadyfriendTv.setVisibility(View.GONE);
		} else if (status.equals("3")) {
			mHolderView.addTv.setVisibility(View.GONE);
			mHolderView.yishenqingTv.setVisibility(View.GONE);
			mHolderView.agreeTv.setVisibility(View.GONE);
			mHolderView.alreadyfriendTv.setVisibility(View.VISIBLE);
		} else if (status.equals("4")) {
			mHolderView.addTv.setVisibility(View.GONE);
			mHolderView.yishenqingTv.setVisibility(View.GONE);
			mHolderView.agreeTv.setVisibility(View.GONE);
			mHolderView.alreadyfriendTv.setVisibility(View.VISIBLE);
		}
		
		// Fresh listeners are set on every bind so a recycled view never keeps the position of its
		// previous row.
		mHolderView.addTv.setOnClickListener(new AddListener(position));
		mHolderView.agreeTv.setOnClickListener(new AgreeListener(position));
		return convertView;
	}

	static class HolderView {
		CircleRemoteImageView friendPhotoIv;
		TextView nameTv;
		TextView telTv;
		TextView addTv;
		TextView yishenqingTv;
		TextView agreeTv;
		TextView alreadyfriendTv;
	}
	
	/**
	 * 发消息给mainhandler
	 * @param e
	 * @param what
	 */
	private void sendException(Exception e, int what) {
		// Message.obtain() takes a pooled message; e may be null when only the code matters.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Runs addFriend off the main thread. Result 0 posts what 3 with the row position to
	 * myHandler, and any other result sends what 4 to mHandler. Network, timeout and server
	 * failures become 9001, 9002 and 9003; BusinessException and ReLoginException go as 9004 with
	 * the exception attached, and an unreadable reply as 4.
	 */
	class AddFriendThread extends Thread {

		private String userId, friendId;
		
		private int position;
		
		public AddFriendThread(String userId, String friendId, int position) {
			this.userId = userId;
			this.friendId = friendId;
			this.position = position;
		}
		
		@Override
		public void run() {
			try {
				int result = biz.addFriend(userId, friendId, "10003");
				if (result == 0) {
					// Obtained from myHandler so the list update runs on the thread that created
					// the adapter, not on this worker.
					Message msg = myHandler.obtainMessage();
					msg.what = 3;
					// Autoboxed to Integer; myHandler unboxes it back to a row index.
					msg.obj = position;
					msg.sendToTarget();
				} else {
					sendException(null, 4);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				sendException(null, 4);
			} catch (NetworkException e) {
				LogUtils.e(context, e.getMessage(), e);
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(context, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(context, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(context, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			}
		}
		
	}
	
   /**
    * The no-argument constructor ties this handler to the Looper of the thread that builds the
    * adapter, so the adapter must be constructed on a Looper thread such as the UI thread.
    */
   Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			((AddFriendsActivity) context).hideDialog();
			// hideDialog runs for every message before this switch; codes other than 3 and 5
			// change nothing else.
			switch (msg.what) {
			case 3:// 添加好友
				int position = (Integer)msg.obj;
				// Status "1" makes the row show the already-applied label on the rebind that
				// notifyDataSetChanged triggers.
				list.get(position).setStatus("1");
				notifyDataSetChanged();
				break;
               
			case 5://同意加友
				int pos = (Integer)msg.obj;
				// Status "3" switches the row to the already-friend label.
				list.get(pos).setStatus("3");
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
   };
   
  /**
   * Same result and exception mapping as AddFriendThread, but it calls agreeFriend: success posts
   * what 5 and a non-zero result or an unreadable reply sends 6.
   */
  class AgreeThread extends Thread {
	
	private String userId,friendId;
	
	private int position;
	
	public AgreeThread(String userId, String friendId, int position) {
		this.userId = userId;
		this.friendId = friendId;
		this.position = position;
	}
	
	@Override
	public void run() {
		try {
			int result = biz.agreeFriend(userId, friendId, "10003");
			if (result == 0) {
				Message  msg = myHandler.obtainMessage();
				msg.what = 5;
				msg.obj = position;
				msg.sendToTarget();
			} else {
				sendException(null, 6);
			}
		} catch (NetworkException e) {
			LogUtils.e(context, e.getMessage(), e);
			mHandler.obtainMessage(9001).sendToTarget();
		} catch (NetworkTimeoutException e) {
			LogUtils.e(context, e.getMessage(), e);
			mHandler.obtainMessage(9002).sendToTarget();
		} catch (ServerNotResponseException e) {
			LogUtils.e(context, e.getMessage(), e);
			mHandler.obtainMessage(9003).sendToTarget();
		} catch (BusinessException e) {
			LogUtils.e(context, e.getMessage(), e);
			sendException(e, 9004);
		} catch (ReLoginException e) {
			e.printStackTrace();
			sendException(e, 9004);
		} catch (JSONException e) {
			e.printStackTrace();
			sendException(null, 6);
		}
	}	
	
  }
  
  /**
   * Holds the position given at bind time; it is read again at click time, so the row must still
   * sit at that index.
   */
  class AddListener implements View.OnClickListener {

		private int position;
		
		AddListener(int pos) {
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			if (NetworkHelper.isNetworkAvailable(context)) {
				// 153 is queued on mHandler before the worker thread starts.
				mHandler.sendEmptyMessage(153);
				// The signed-in user's id comes from preferences under "last_login_user_id"; the
				// target is the row's user id.
				new AddFriendThread(AppPreferencesUtils.getString(context, "last_login_user_id"), 
						         list.get(position).getUserId(), position).start();
			} else {
				// When offline only a toast is shown; no 153 message is sent and no thread starts.
				ToastUtils.showShort(context, "网络连接不可用，请查看您的网络！");
			}
		}

	}
  
  /**
   * Same flow as AddListener, but it starts AgreeThread, for rows showing the agree view.
   */
  class AgreeListener implements View.OnClickListener {

		private int position;
		
		AgreeListener(int pos) {
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			if (NetworkHelper.isNetworkAvailable(context)) {
				mHandler.sendEmptyMessage(153);
				new AgreeThread(AppPreferencesUtils.getString(context, "last_login_user_id"), 
						         list.get(position).getUserId(), position).start();
			} else {
				ToastUtils.showShort(context, "网络连接不可用，请查看您的网络！");
			}
		}

	}
  
}
