/*
 * Loads a ranking list for the logged-in user and the static InteractActivity.drinkTime, and shows
 * it in a pull-to-refresh list with no paging. onStart and onRefresh both call loadNetData, which
 * starts getRankingThread. That thread calls CupBiz off the main thread and posts the list (what
 * 1) or an error code (9001–9004) to MyHandler. On success the handler replaces the whole list and
 * switches between the list and the empty state. onActivityCreated sets the context, handler, biz
 * and adapter, and loadNetData uses all of them from onStart.
 */
package com.calsalio.bluetoothcup.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.PersonModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.RankingtAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.ui.InteractActivity;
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

@SuppressLint("SimpleDateFormat")
public class RankingFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener{
	private Context mContext;
	private MyHandler mHandler;
	private CupBiz biz;
	protected CustomProgressDialog mShowDialog;
	
	private XListView rinkinglist;
	private TextView tvEmpty;
	
	private String userId;
	private RankingtAdapter adapter;
	/**
	 * Shared with the adapter; each successful load clears it and refills it.
	 */
	private List<PersonModel> list = new ArrayList<PersonModel>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking, null);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		rinkinglist = (XListView) view.findViewById(R.id.rinkinglist);
		// Only pull-to-refresh is on; onLoadMore is empty to match.
		rinkinglist.setPullRefreshEnable(true);
		rinkinglist.setPullLoadEnable(false);
		rinkinglist.setXListViewListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fields are set here, not in onCreateView, and onStart's loadNetData depends on
		// them.
		mContext = getActivity();
		mHandler = new MyHandler(this);
		biz = new CupBiz(mContext);
		// The user id is read once, each time the activity is created.
		userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");
		adapter = new RankingtAdapter(getActivity(),list);
		rinkinglist.setAdapter(adapter);
	}
	
	@Override
	public void onStart() {
		// Reloads the ranking every time the fragment starts.
		loadNetData();
		super.onStart();
	}

	private void loadNetData(){
		if (NetworkHelper.isNetworkAvailable(mContext)) { // 如果网络可用
			// drinkTime comes from a static field on InteractActivity, read when the thread is
			// created.
			new getRankingThread(userId,InteractActivity.drinkTime).start();
		} else {
			// Without a network, no thread starts and the list shows the no-network UI instead.
			UIUtils.noNetUI(mContext, rinkinglist);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		
	}
	/**
	 * Wraps an exception and a code in one message; case 9004 shows the exception's message.
	 */
	private void sendException(Exception e, int what) {
		Message msg = mHandler.obtainMessage();
		msg.obj = e;
		msg.what = what;
		msg.sendToTarget();
	}
	class getRankingThread extends Thread {
		private String userId;
		private String drinkTime;

		public getRankingThread(String userId,String drinkTime){
			this.userId = userId;
			this.drinkTime = drinkTime;
		}

		@Override
		public void run(){
			try{
				// A blocking network call, which is why it runs on this thread.
				List<PersonModel> list = biz.getRanking(userId, drinkTime, "10003"); // 调用业务逻辑的该方法
				if (list != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} else {
					// A null list posts code 2, which has no case in the handler, so the handler
					// only stops the refresh indicators.
					sendException(null, 2);
				}
			}catch (NetworkException e){
				LogUtils.e(mContext, e.getMessage(), e);
				// Network failure leads to the 9001 toast, and a timeout to the 9002 toast.
				mHandler.obtainMessage(9001).sendToTarget();
			}catch (NetworkTimeoutException e){
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();
			}catch (ServerNotResponseException e){
				LogUtils.e(mContext, e.getMessage(), e);
				// Server errors and both JSON parse errors share code 9003.
				mHandler.obtainMessage(9003).sendToTarget();
			}catch (BusinessException e){
				LogUtils.e(mContext, e.getMessage(), e);
				// Business and re-login errors both use 9004 and show the exception's message.
				sendException(e, 9004);
			}catch (ReLoginException e){
				e.printStackTrace();
				sendException(e, 9004);
			}catch (JsonParseException e){
				e.printStackTrace();
				mHandler.obtainMessage(9003).sendToTarget();
			}catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9003).sendToTarget();
			}
			
		}
	}
	class MyHandler extends Handler {
		private WeakReference<RankingFragment> mActivity;

		public MyHandler(RankingFragment activity) {
			mActivity = new WeakReference<RankingFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg){
			try {
				System.out.println("====handler===" + msg.what);
				RankingFragment activity = mActivity.get();
				// Messages are ignored once the fragment has been collected.
				if (activity != null){
					// Stops both indicators for every message, so the pull header closes on errors
					// too.
					stopFresh();
					switch (msg.what) {
					case 1:
						List<PersonModel> persons = (List<PersonModel>) msg.obj;
						// Replaces the list rather than appending, since each load brings the full
						// ranking.
						list.clear();
						list.addAll(persons);
						adapter.notifyDataSetChanged();
						// An empty result hides the list and shows the empty UI; a non-empty one
						// shows the list and hides tvEmpty.
						if (list.size() == 0){
							rinkinglist.setVisibility(View.GONE);
							UIUtils.emptyUI(mContext, rinkinglist,"暂无记录");
						}else{
							rinkinglist.setVisibility(View.VISIBLE);
							tvEmpty.setVisibility(View.GONE);
						}
						break;
					case 9000:
						ToastUtils.showShort(mContext, msg.obj.toString());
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
						// msg.obj is the exception passed to sendException.
						Exception e = (Exception) msg.obj;
						ToastUtils.showShort(mContext, e.getMessage());
						break;
					}
				}
			}catch (Throwable e){
				// Handling errors are printed and swallowed, so the main thread keeps running.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes both the pull-refresh header and the load-more footer.
	 */
	public void stopFresh(){
		rinkinglist.stopRefresh();
		rinkinglist.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		loadNetData();
	}
	/**
	 * Left empty because load-more is disabled in onCreateView.
	 */
	@Override
	public void onLoadMore() {
	}
}
