/*
 * Lets the user set a remark name for a friend passed in the launching intent. The request runs on
 * a background thread, and the outcome is handled on the UI thread. onCreate reads the logged-in
 * user id from preferences and the Friends extra, and shows the friend's current name as the
 * field's hint. Save starts updateNameThread only when the network is available and the name is
 * non-empty and at most five characters long. The thread calls UserInfoBiz.updateFriendName and
 * posts a code to MyHandler, which either returns the typed name to the caller and finishes, or
 * shows a toast.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.Friends;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class ModifyFriendNameActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the activity itself; the worker thread uses it for logging and the handler uses it for
	 * toasts.
	 */
	private Context mContext;
	private EditText NameEt;
	private Button saveBtn;
	private ImageView backIv;
	private ImageView deleteIv;
	/**处理数据的handler**/
	private MyHandler mHandler;
	/**
	 * Sends the remark-name request; it is called only from updateNameThread, off the main thread.
	 */
	private UserInfoBiz biz;	
	private String userId;
	/**
	 * Comes from the "mFriend" serializable extra; its name becomes the hint and its user id is
	 * the request target.
	 */
	private Friends mFriend;
	private Intent mItent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_friendname);
		mContext=this;
		mHandler=new MyHandler(this);
		biz = new UserInfoBiz(mContext);
		userId= AppPreferencesUtils.getString(mContext, "last_login_user_id");
		mItent=getIntent();
		if(mItent!=null){
			mFriend=(Friends) mItent.getSerializableExtra("mFriend");
		}
		backIv=(ImageView) findViewById(R.id.backIv);
		saveBtn=(Button) findViewById(R.id.saveBtn);
		NameEt=(EditText) findViewById(R.id.NameEt);
		// mFriend is dereferenced here, so the screen needs the "mFriend" extra to start.
		NameEt.setHint(mFriend.getFriendName());
		deleteIv=(ImageView) findViewById(R.id.deleteIv);
		backIv.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backIv:
			finish();
			break;
			//修改备注名字
		case R.id.saveBtn:
			if (NetworkHelper.isNetworkAvailable(mContext)){
				String friendName = NameEt.getText().toString();
				if (TextUtils.isEmpty(friendName)) {
					Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// length() counts UTF-16 chars, so "abcde" (5) is sent while "abcdef" (6) only
					// shows a toast and sends nothing.
					if(friendName.length()<=5){
						// The thread copies the ids and the name, so run() uses the values as they
						// were at click time.
						new updateNameThread(userId, mFriend.getUserId(), friendName).start();
					}else{
						ToastUtils.showShort(mContext, "亲，昵称最多只能5个字哦！");
					}
				}
			} else {
				Toast.makeText(mContext, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.deleteIv:
			NameEt.setText("");
			break;
		}
	}
	
	/**
	 * 修改备注名线程
	 *
	 */
	class updateNameThread extends Thread{
		
		private String userId;
		private String friendId;
		private String friendName;
		public updateNameThread(String userId,String friendId,String friendName){
			this.userId=userId;
			this.friendId=friendId;
			this.friendName=friendName;
		}

		@Override
		public void run() {
			try {
				// A result of 0 posts code 1; any other value posts code 2, which shows a retry
				// toast.
				int result =biz.updateFriendName(userId, friendId, friendName, "10003");
				if(result==0){
					//成功
					sendException(null, 1);
				}else{
					//失败
					sendException(null, 2);
				}
			} catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// Network, timeout and no-response failures post 9001, 9002 and 9003 with no
				// object, and the handler shows a string resource for each.
				mHandler.obtainMessage(9001).sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002).sendToTarget();				
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003).sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				// The exception rides in msg.obj so that case 9004 can show its message.
				sendException(e, 9004);
			} catch (ReLoginException e) {
				// These three are only printed and post no message, so the screen shows nothing
				// for them.
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Puts an optional exception and a code into a pooled Message; a null exception is used for
	 * the plain success and failure codes.
	 */
	private void sendException(Exception e,int what){
		Message msg=Message.obtain();
		msg.obj=e;
		msg.what=what;
		mHandler.sendMessage(msg);
	}
	
	 
	/**
	 * handler内部类(防止内存泄露)
	 */
	class MyHandler extends Handler{
		/**
		 * A weak reference, so a queued message does not keep a finished activity alive; if it is
		 * gone, the message is dropped.
		 */
		private WeakReference<ModifyFriendNameActivity> mActivity;
		public MyHandler(ModifyFriendNameActivity activity){
			mActivity=new WeakReference<ModifyFriendNameActivity>(activity);
		}
		public void handleMessage(Message msg){
			ModifyFriendNameActivity activity=mActivity.get();
			if(activity!=null){
				// The dialog is hidden for every code before the switch, including 153, which then
				// shows it again.
				activity.hideDialog();
				switch (msg.what) {
				case 153:
					showDialog();
					break;
				case 1:
					Intent resultIntent = new Intent();
					// The field is read when the message is handled; the caller receives it under
					// "nickName" with result code 1.
					resultIntent.putExtra("nickName", NameEt.getText().toString());
					setResult(1, resultIntent);
					finish();
					break;
				case 2:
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
				case 6:
					Toast.makeText(activity, "同意添加好友失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					break;
				//错误情况的处理
				case 9000:
					// Code 9000 expects a non-null msg.obj whose toString() is the text to show.
					String error=msg.obj.toString();
					ToastUtils.showShort(mContext,error);
					break;
				case 9001:  //网络不稳定
					ToastUtils.showShort(mContext, getString(R.string.network_instability));
					break;
				case 9002:   //网络链接超时
					ToastUtils.showShort(mContext, getString(R.string.network_timeout));
					break;
				case 9003:  //服务器无响应
					ToastUtils.showShort(mContext, getString(R.string.server_not_response));
					break;
				case 9004:
					Exception e=(Exception) msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;
					
			}
			}
		}
	}

}
