/*
 * Shows the logged-in user's voice recordings in a list. A tap asks CupBiz to set that recording,
 * a confirmed long press deletes it, and the add button opens RecordActivity, after which the list
 * is reloaded. Each server call shows a progress dialog, runs on its own thread and posts a
 * Message whose what code tells MyHandler the outcome. The handler hides the dialog, then
 * refreshes the adapter, removes the local copy and reloads, or toasts an error. A delete relies
 * on delVoiceId being set before DeleteThread starts, because the handler reads that field.
 */
package com.calsalio.bluetoothcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calsalio.app.model.RecordModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.adapter.VoiceAdapter;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VoiceCustomActivity extends BaseActivity implements View.OnClickListener {
	private List<Integer> drawables=new ArrayList<Integer>();
	private ListView voicelv;
	private Context mContext;
	private Button addBtn;
	/**
	 * Assigned only by MyHandler's code 1 message, the same moment the adapter is built from it,
	 * so item positions from clicks always index into the data the list view shows; before the
	 * first load there is no adapter and so nothing to click.
	 */
	private List<RecordModel> list;
	private VoiceAdapter adapter;
	private ImageView backIv;
	private CupBiz cupbiz;
	private MyHandler mHandler;
	/**
	 * Folder checked for a local <voiceId>.m4a copy, which is removed after a successful server
	 * delete.
	 */
	private static final String SDcard_path = Environment.getExternalStorageDirectory() + "/bluetoothCup/";
	private String userId;
	/**
	 * Kept in a field because the code 2 message carries no payload, so the handler reads the
	 * deleted id from here.
	 */
	private String delVoiceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_voice);
		mContext = this;
		cupbiz = new CupBiz(this);
		mHandler=new MyHandler(this);
		// May be empty, in which case the initial load below is skipped and the list stays blank.
		userId= AppPreferencesUtils.getLastLoginUserId(mContext);
		voicelv=(ListView) findViewById(R.id.voicelv);
		backIv=(ImageView) findViewById(R.id.backIv);
		addBtn=(Button) findViewById(R.id.addBtn);
		backIv.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		voicelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				if (NetworkChecker.isNetworkAvailable(mContext)) {
					showDialog();
					// On a zero result the thread posts code 3, which toasts and redraws the rows
					// without refetching.
					new setRecordThread(userId, list.get(position).getVoiceId()).start();
				} else {
					ToastUtils.showShort(mContext, "亲。网络不可用，请检查您的网络！");
				}
			}
		});
		voicelv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("确定要删除此录音?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								if (NetworkHelper.isNetworkAvailable(mContext)) {
									showDialog();
									// Set before the thread starts so the handler can build the
									// local file name when code 2 arrives.
									delVoiceId=list.get(position).getVoiceId();
									new DeleteThread(userId, delVoiceId).start();
									dialog.dismiss();
								} else {
									Toast.makeText(mContext,
												"当前网络不可用，请稍后重试 !",
												Toast.LENGTH_SHORT).show();
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so the normal item click that sets the
				// voice does not also fire.
				return true;
			}
		});
		if (!TextUtils.isEmpty(userId)) {
			if(NetworkHelper.isNetworkAvailable(mContext)){
				showDialog();
				new getRecordListThread().start();
			}else{
				Toast.makeText(this, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.addBtn:
			Intent intent=new Intent(VoiceCustomActivity.this, RecordActivity.class);
			// Request code 1 is what onActivityResult checks to trigger a reload.
			startActivityForResult(intent,1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so the list is reloaded even if the user left
		// RecordActivity without recording.
		if (requestCode==1&&!TextUtils.isEmpty(userId)) {
			if(NetworkHelper.isNetworkAvailable(mContext)){
				showDialog();
				new getRecordListThread().start();
			}else{
				Toast.makeText(this, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so messages from the worker threads are handled
	 * there and can touch the views; as an inner class it reads and writes the activity's fields
	 * directly.
	 */
	class MyHandler extends Handler {

		private WeakReference<VoiceCustomActivity> mActivity;

		public MyHandler(VoiceCustomActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final VoiceCustomActivity activity = mActivity.get();
			if (activity != null) {
				// Runs for every message code, including unknown ones, so any posted message
				// closes the dialog opened before the request.
				activity.hideDialog();
				switch (msg.what) {
					case 1:
						// Each load replaces both the list and the adapter; the adapter also gets
						// this handler so it can post its own codes.
						list = (List<RecordModel>) msg.obj;
						adapter = new VoiceAdapter(mContext, list,mHandler);
						voicelv.setAdapter(adapter);
						break;
					case 2:
						// For delVoiceId "42" this removes SDcard_path + "42.m4a" if it exists,
						// then reloads from the server.
						File file = new File(SDcard_path, delVoiceId+".m4a");
						if (file.exists()) {
							file.delete();
						}
						ToastUtils.showShort(mContext, "删除成功！");
						if(NetworkHelper.isNetworkAvailable(mContext)){
							showDialog();
							new getRecordListThread().start();
						}else{
							Toast.makeText(mContext, "当前网络不可用，请稍后重试 !", Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:
						ToastUtils.showShort(mContext, "设置语音成功！");
						adapter.notifyDataSetChanged();
						break;
					// Not posted by the threads in this class; only the adapter, which receives
					// mHandler, can send it.
					case 16://下载成功
						ToastUtils.showShort(mContext, "下载成功,点击进行播放！");
						break;
					case 9004:
						// For code 9004 obj is the caught ReLoginException or BusinessException,
						// and its message is shown as is.
						Exception exceptin = (Exception) msg.obj;
						ToastUtils.showShort(activity, exceptin.getMessage());
						break;
					case 9001:
						ToastUtils.showShort(activity, getString(R.string.network_instability));
						break;
					case 9002:
						ToastUtils.showShort(activity, getString(R.string.network_timeout));
						break;
					case 9003:
						ToastUtils.showShort(activity, getString(R.string.server_not_response));
						break;
					case 9000:
						// For code 9000 obj is a plain String, not an exception.
						ToastUtils.showShort(activity, msg.obj.toString());
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * 发送异常信息到handler中以便显示异常提示信息
	 * @param obj
	 * @param what
	 */
	private void sendException(Exception obj,int what){
		// Also used for success codes 2 and 3 with a null obj; Message.obtain takes a message from
		// the shared pool.
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	class getRecordListThread extends Thread {

		@Override
		public void run() {
			// All three threads map failures the same way: ReLoginException and BusinessException
			// post 9004 with the exception, NetworkException 9001, NetworkTimeoutException 9002,
			// ServerNotResponseException 9003, and JSONException 9000 with a fixed text.
			try {
				List<RecordModel> list = cupbiz.getRecordList(userId,"10003");
				// Only a non-null list is posted, as code 1. Every exception is logged and posts
				// its failure toast.
				if(list!=null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendException(null, 9001);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(null, 9002);
			} catch (BusinessException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(null, 9003);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
			}
		}
	}

	/**
	 * The ids are copied in at construction, so later changes to delVoiceId do not affect the
	 * request in flight.
	 */
	class DeleteThread extends Thread {
		private String userId;
		private String voiceId;
		public DeleteThread(String userId, String voiceId) {
			this.userId = userId;
			this.voiceId = voiceId;
		}

		@Override
		public void run() {
			try {
				int res = cupbiz.deleteRecord(userId, voiceId,"10003");
				// A non-zero result is posted as the message code itself; the handler only has
				// cases for 1, 2, 3, 16 and 9000 to 9004, so any other code just hides the dialog.
				if(res==0){
					sendException(null, 2);
				} else {
					sendException(null, res);
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendException(null, 9001);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(null, 9002);
			} catch (BusinessException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(null, 9003);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
			}
		}
	}

	class setRecordThread extends Thread {
		private String userId;
		private String voiceId;
		public setRecordThread(String userId, String voiceId) {
			this.userId = userId;
			this.voiceId = voiceId;
		}

		@Override
		public void run() {
			try {
				int res = cupbiz.setRecord(userId, "2", voiceId,"10003");
				// Zero maps to code 3; any other result is posted unchanged, as in DeleteThread.
				if(res==0){
					sendException(null, 3);//设置语音
				} else {
					sendException(null, res);
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendException(null, 9001);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(null, 9002);
			} catch (BusinessException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(null, 9003);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
			}
		}
	}
}
