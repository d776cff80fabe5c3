/*
 * Lets the user pick a planned daily water amount on a horizontal scale and send it to the server.
 * The scale is a Gallery of tick heights in which each position stands for 10 ml, starting at 200
 * ml, and the selected position is written into planTv. On creation, and again when the profile
 * screen returns result 1, a RecommendThread loads the recommended and planned amounts through
 * CupBiz. The OK button starts a SetWaterThread with planTv's text. Both threads make their
 * network calls off the UI thread and report back by message code to MyHandler, which hides the
 * progress dialog and then updates the views, shows a toast, or finishes with result 2.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.PlanGalleryAdapter;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @Description 计划饮水
 */
public class PlanActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backIv;
	private TextView recommendedTv;
	private Gallery planGallay;
	private Button OKBtn;
	private TextView planTv;
	private TextView modifyTv;
	private Context mContext;
	private CupBiz cupbiz;
	/**
	 * Amount last loaded or submitted; case 2 of the handler saves it to preferences and returns
	 * it to the caller.
	 */
	private String planwaterNum;
	private String recommendData;
	private String userId;
	private MyHandler mHandler;
	/**
	 * Tick heights for the gallery, one entry per 10 ml step.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);
		initView();
	}
	private void initView() {
		mContext=this;
		cupbiz = new CupBiz(this);
		// Created on the main thread during onCreate, so messages posted from the worker threads
		// are handled on the UI thread.
		mHandler = new MyHandler(this);
		recommendedTv=(TextView) findViewById(R.id.recommendedTv);
		backIv=(ImageView) findViewById(R.id.backIv);
		OKBtn=(Button) findViewById(R.id.OKBtn);
		planTv=(TextView) findViewById(R.id.planTv);
		modifyTv=(TextView) findViewById(R.id.modifyTv);
		modifyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		
		planGallay=(Gallery) findViewById(R.id.planGallay);
		// Builds 48 groups of one 30 and nine 20s, then a closing 30, giving 48*10+1 = 481
		// entries. A 30 marks every tenth position (each 100 ml), and the last index, 480, maps to
		// 480*10+200 = 5000 ml.
		for (int j = 0; j < 48; j++) {
			list.add(30);
			for (int j2 = 0; j2 < 9; j2++) {
				list.add(20);
			}
		}
		list.add(30);
		planGallay.setAdapter(new PlanGalleryAdapter(mContext,list));
		planGallay.setSelection(0);
		
		// 滑动过程中不回调选中事件
		planGallay.setCallbackDuringFling(false);
				 
		planGallay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Maps position to amount, for example position 130 gives 1500; handler case 1
				// applies the inverse.
				int waterNum = arg2 * 10 + 200;
				planTv.setText(waterNum+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		backIv.setOnClickListener(this);
		OKBtn.setOnClickListener(this);
		modifyTv.setOnClickListener(this);
		
		//获取用户Id
		userId = AppPreferencesUtils.getLastLoginUserId(mContext);
		// With no stored user id nothing is fetched, and planTv keeps whatever text the layout
		// gives it.
		if (!TextUtils.isEmpty(userId)) {
			if (NetworkHelper.isNetworkAvailable(mContext)) {
				// The dialog is shown before the thread starts; each path through the threads
				// sends one message, and the handler hides the dialog on every message.
				showDialog();
				new RecommendThread(userId).start();
			} else {
				Toast.makeText(this, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.OKBtn:
			// Submitting requires a logged-in user id.
			if (TextUtils.isEmpty(userId)) {
				ToastUtils.showShort(mContext, "亲，您还没登陆哦，不能设定！");
				return;
			}
			if (NetworkHelper.isNetworkAvailable(mContext)) {
				showDialog();
				// Kept in the field so that handler case 2 can store and return the same value
				// that was sent.
				planwaterNum = planTv.getText().toString().trim();
				// Concatenation turns the time zone value into the string that setWater takes.
				String timeZone = TimeUtils.getTimeZone()+"";
				new SetWaterThread(userId,planwaterNum,timeZone).start();
			} else {
				Toast.makeText(this, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT)
						.show();
			}
			break;
			
		case R.id.modifyTv:
			Intent intent =new Intent(this,UserInfoActivity.class);
			// Request code 1; onActivityResult checks only the result code.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 1 repeats the load done in initView, reading the user id again; the request code
		// is not checked.
		if (resultCode ==1) {
			//获取用户Id
				userId = AppPreferencesUtils.getLastLoginUserId(mContext);
		if (!TextUtils.isEmpty(userId)) {
			if (NetworkHelper.isNetworkAvailable(mContext)) {
				showDialog();
				new RecommendThread(userId).start();
			} else {
				Toast.makeText(this, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT)
						.show();
			}
		}
		}
		
	}
	
	/**
	 * 设置计划饮水量 网络类 
	 */
	class SetWaterThread extends Thread {
		/**
		 * Values are captured when the thread is built, so later changes on screen do not alter
		 * this request.
		 */
		private String waterStr;
		private String userId;
		private String timeZone;
		public SetWaterThread(String userId, String waterStr,String timeZone) {
			this.userId=userId;
			this.waterStr = waterStr;
			this.timeZone = timeZone;
		}
		@Override
		public void run() {
			try {
				// Code 0 maps to message 2 (save and finish); any other code, or a JSON parse
				// failure, maps to message 3.
				int code=cupbiz.setWater(userId,waterStr,timeZone,"10003");
				if(code==0){
			        sendException(null, 2);
				}else{
					sendException(null, 3);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				sendException(null, 3);
			}catch (NetworkException e) {
				// 捕获网络异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_NETWORK).sendToTarget();
			} catch (NetworkTimeoutException e) {
				// 捕获网络超时异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_NETWORKTIMEOUT).sendToTarget();
			} catch (ServerNotResponseException e) {
				// 捕获服务器未响应异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_SERVERNOTRESPONSE).sendToTarget();
			} catch (BusinessException e) {
				// 捕获业务逻辑异常
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, MyHandler.EXCEPTION_BUSINESS);
			} catch (ReLoginException e) {
				// A re-login condition is shown the same way as a business error, using its
				// message text.
				e.printStackTrace();
				sendException(e, MyHandler.EXCEPTION_BUSINESS);
			}
		}
	}
	
	
	/**
	 * 获取推荐饮水量 网络类 
	 */
	class RecommendThread extends Thread {
	
		private String userId;
		public RecommendThread(String userId) {
			this.userId=userId;
		}
		@Override
		public void run() {
			try {
				int code=cupbiz.getRecommend(userId,"10003");
				// Message 1 is sent only when both calls return 0, message 9000 with a failure
				// text otherwise. The values themselves reach the UI through preferences, which
				// case 1 reads back.
				if(code==0){
					// The plan amount is requested only after the recommendation call has returned
					// 0.
					int planCode=cupbiz.getplanWaterNum(userId,"10003");
					if(planCode==0)
					sendException(null, 1);
					else
					mHandler.obtainMessage(9000, "请求数据失败，请稍后重试!").sendToTarget();
				} else {
					mHandler.obtainMessage(9000, "请求数据失败，请稍后重试!").sendToTarget();
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9000, "请求数据失败，请稍后重试!").sendToTarget();
			}catch (NetworkException e) {
				// 捕获网络异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_NETWORK).sendToTarget();
			} catch (NetworkTimeoutException e) {
				// 捕获网络超时异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_NETWORKTIMEOUT).sendToTarget();
			} catch (ServerNotResponseException e) {
				// 捕获服务器未响应异常
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(MyHandler.EXCEPTION_SERVERNOTRESPONSE).sendToTarget();
			} catch (BusinessException e) {
				// 捕获业务逻辑异常
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, MyHandler.EXCEPTION_BUSINESS);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, MyHandler.EXCEPTION_BUSINESS);
			}
		}
	}
	/**
	 * 发送异常处理的handle
	 * 
	 * @param e
	 * @param what
	 */
	private void sendException(Exception e, int what) {
		// Message.obtain reuses a pooled message; obj stays null for plain status codes and holds
		// the exception for EXCEPTION_BUSINESS, whose case reads its message.
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	/**
	 * 网络及业务逻辑处理
	 */
	class MyHandler extends Handler {
		/**
		 * These share the what space with status codes 1 to 3 and with 9000, whose obj is a text
		 * string.
		 */
		private static final int EXCEPTION_NETWORK = 9001;
		private static final int EXCEPTION_NETWORKTIMEOUT = 9002;
		private static final int EXCEPTION_SERVERNOTRESPONSE = 9003;
		private static final int EXCEPTION_BUSINESS = 9004;

		/**
		 * Messages that arrive after the activity has been collected are ignored entirely,
		 * including the dialog hide.
		 */
		private WeakReference<PlanActivity> mActivity;

		public MyHandler(PlanActivity activity) {
			mActivity = new WeakReference<PlanActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final PlanActivity activity = mActivity.get();
			if (activity != null) {
				// Hidden before the switch so that every outcome, success or failure, closes the
				// dialog.
				activity.hideDialog();
				switch (msg.what) {
				case EXCEPTION_NETWORK:
					ToastUtils.showShort(activity,
							activity.getString(R.string.network_instability));
					break;
				case 1:
					 // Reads the values that RecommendThread's CupBiz calls stored under these two
					 // keys.
					 recommendData=AppPreferencesUtils.getString(mContext, "recommendWaterNum");
					 planwaterNum=AppPreferencesUtils.getString(mContext, "planWaterNum");
					 recommendedTv.setText("推荐饮水量"+recommendData+"ml");
					 planTv.setText(planwaterNum);
					 int planInt=Integer.valueOf(planwaterNum);
					 // Inverse of the listener's mapping: 1500 gives (1500-200)/10 = 130. Integer
					 // division drops remainders, so 1505 also gives 130.
					 int index=(planInt-200) / 10;
					 
					planGallay.setSelection(index);
					break;
				case 2:
					//设置计划饮水量成功
					Toast.makeText(activity, "设定计划饮水量成功!", Toast.LENGTH_SHORT).show();
					// Stores the submitted amount locally under the same key that case 1 reads.
					AppPreferencesUtils.putString(mContext, "planWaterNum", planwaterNum);
					Intent intent =new Intent();
					intent.putExtra("data", planwaterNum);
					// Result code 2 with the extra "data" carries the amount back to the calling
					// screen.
					activity.setResult(2, intent);
					activity.finish();
					break;
				case 3:
					//设置计划饮水量失败
					Toast.makeText(activity, "设定计划饮水量失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					break;	
				case EXCEPTION_NETWORKTIMEOUT:
					ToastUtils.showShort(activity,
							activity.getString(R.string.network_timeout));
					break;

				case EXCEPTION_SERVERNOTRESPONSE:
					ToastUtils.showShort(activity,
							activity.getString(R.string.server_not_response));
					break;

				case EXCEPTION_BUSINESS:
					// 输出异常抛出的异常信息
					Exception e = (Exception) msg.obj;
					// msg.obj is the exception that sendException attached in the thread's catch
					// block.
					ToastUtils.showShort(activity, e.getMessage());
					break;
				case 9000:
					// For 9000, obj is the failure text passed to obtainMessage.
					ToastUtils.showShort(activity, msg.obj.toString());
				}
			}
		}
	}
}
