/*
 * Binds a list of Friends to rows showing an avatar, a shortened name, and either a masked phone
 * number or a shortened email. A tap on a row's PK icon starts a background request. The click
 * listener records the tapped friend's id in the shared friendId field and starts TestThread. That
 * thread calls CupBiz.GetTest and, only when it returns a model, calls getFriendDrinkDetail for
 * the drinkTime given at construction. Results and failures reach the caller only as Handler
 * messages, so the owning screen has to handle what codes 3, 4 and 9001 to 9004.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.app.model.FriendDetailBean;
import com.calsalio.app.model.Friends;
import com.calsalio.app.model.TestDrinkModel;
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
import com.calsalio.bluetoothcup.utils.TimeUtils;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.util.List;

import org.json.JSONException;

public class FriendsAdapter extends BaseAdapter {
	private List<Friends> friendsList;
	private LayoutInflater inflater;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Passed unchanged to every getFriendDrinkDetail request started from this adapter.
	 */
	private String drinkTime;
	/**
	 * Written by ButtonListener.onClick on the UI thread and read by TestThread.run when it builds
	 * the detail request, so each thread uses whatever value the field holds at that moment.
	 */
	private String friendId;
	private CupBiz biz;
	/**
	 * The list is stored by reference, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	public FriendsAdapter(Context context, List<Friends> list,String drinkTime, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
		this.drinkTime =drinkTime;
		this.friendsList = list;
		biz = new CupBiz(mContext);
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return friendsList.size();
	}

	public Friends getItem(int position) {
		return (friendsList.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView mHolderView;
		Friends friend = friendsList.get(position);
		// A recycled row brings its HolderView back through the view tag, so findViewById runs
		// only once per inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friends_item, null);
			mHolderView = new HolderView();
			mHolderView.friendPhotoIv = (CircleRemoteImageView) convertView
					.findViewById(R.id.friendPhotoIv);
			mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			mHolderView.telTv = (TextView) convertView.findViewById(R.id.telTv);
			mHolderView.ivPK = (ImageView) convertView.findViewById(R.id.ivPK);
			convertView.setTag(mHolderView);
		} else {
			mHolderView = (HolderView) convertView.getTag();
		}
		String imgUrl = friend.getAvatar();
		String phone = friend.getPhone();
		String friendId = friend.getUserId();
		// Only an 11-character number is masked: characters 3 to 6 become four asterisks, so
		// 12345678901 shows as 123****8901, while other lengths are shown as they are.
		if (phone != null && !phone.trim().equals("") && phone.length() == 11) {

			phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		}
		mHolderView.friendPhotoIv.setImageUrl(imgUrl);

		String userName = friend.getFriendName();
		// An empty friendName falls back to the account's user name, and names longer than 8
		// characters are cut to 8 followed by "...".
		if (TextUtils.isEmpty(userName)) {
			userName = friend.getUserName();
		}
		if (userName.length() > 8) {
			mHolderView.nameTv.setText(userName.substring(0, 8) + "...");
		} else {
			mHolderView.nameTv.setText(userName);
		}

		// The second line shows the phone when there is one, otherwise the email cut the same way
		// as the name; with neither, telTv is not set.
		if (TextUtils.isEmpty(phone)) {
			String emailStr = friend.getEmail();
			if (!TextUtils.isEmpty(emailStr)) {
				if (emailStr.length() > 8) {
					mHolderView.telTv.setText(emailStr.substring(0, 8) + "...");
				} else {
					mHolderView.telTv.setText(emailStr);
				}
			}
		} else {
			mHolderView.telTv.setText(phone);
		}
		// A new listener is bound on every bind so that a recycled row's icon refers to its
		// current position.
		mHolderView.ivPK.setOnClickListener(new ButtonListener(position));
		return convertView;
	}

	class ButtonListener implements View.OnClickListener {
		private int position;

		ButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {	
			friendId  = friendsList.get(position).getUserId();
			// Without a network no thread starts; only a toast is shown and the handler receives
			// nothing.
			if (NetworkHelper.isNetworkAvailable(mContext)) {
				String timeZone = TimeUtils.getTimeZone() + "";
				// The requesting user is the id stored under last_login_user_id in preferences,
				// and the time zone is turned into a string before it is sent.
				new TestThread( AppPreferencesUtils.getString(mContext, "last_login_user_id"),timeZone).start();
			} else {
				ToastUtils.showShort(mContext, "网络异常，请查看您的网络！");
			}
		
		}
	}

	class TestThread extends Thread {
		private String userId;
		private String timeZone;
		public TestThread(String userId, String timeZone) {
			this.userId = userId;
			this.timeZone = timeZone;
		}

		/**
		 * Runs off the UI thread, so it reports only by posting messages to mHandler.
		 */
		public void run() {
			TestDrinkModel modelD ;
			try {
				// GetTest has to return a model before the friend detail is fetched; a null from
				// either call sends message 4.
				modelD = biz.GetTest(userId, timeZone,"YOUR_APP_ID");
				if (modelD!=null) {
					FriendDetailBean bean = biz.getFriendDrinkDetail(userId, friendId , drinkTime , "YOUR_APP_ID");
					if (bean!= null) {
						// The bean is tagged with friendId before it is posted as message 3.
						bean.setUserId(friendId);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = bean;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(4);
					}
				}else {
					mHandler.sendEmptyMessage(4);
				}
				
				
			} catch (JSONException e) {
				// JSON and re-login failures are only printed, and no message is sent for them.
				e.printStackTrace();
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// Network, timeout, server and business failures map to 9001, 9002, 9003 and 9004,
				// and only the first three are logged.
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				mHandler.obtainMessage(9004).sendToTarget();
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	static class HolderView {
		CircleRemoteImageView friendPhotoIv;
		TextView nameTv;
		TextView telTv;
		ImageView ivPK;
	}
}
