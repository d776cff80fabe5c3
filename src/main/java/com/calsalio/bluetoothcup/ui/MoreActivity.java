/*
 * Serves as a menu screen that opens other screens and runs an app update check. When the network
 * is available, the update row shows a progress dialog and starts UpdateThread. UpdateThread calls
 * UserInfoBiz.checkUpdate and posts code 16 or an error code to MyHandler on the main thread. The
 * handler hides the dialog first. For code 16, it compares the installed versionCode with the
 * model's main version. If the remote version is newer, it shows a dialog whose confirm button
 * starts UpdateService with the download url, but only when external storage is mounted.
 */
package com.calsalio.bluetoothcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalio.app.model.UpdateModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.service.UpdateService;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backIv;
	private RelativeLayout modifyPasswordRe;
	private RelativeLayout feedbackRe;
	private RelativeLayout updateRe;
	private RelativeLayout aboutRe;
	private RelativeLayout guideRe;
	
	/**
	 * Used only by UpdateThread, off the main thread.
	 */
	private UserInfoBiz userInfoBiz;	
	private Context mContext;
	/**处理数据的handler*/
	private MyHandler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		mContext=this;
		userInfoBiz=new UserInfoBiz(this);
		mHandler=new MyHandler(this);
		backIv=(ImageView) findViewById(R.id.backIv);
		modifyPasswordRe=(RelativeLayout) findViewById(R.id.modifyPasswordRe);
		feedbackRe=(RelativeLayout) findViewById(R.id.feedbackRe);
		updateRe=(RelativeLayout) findViewById(R.id.updateRe);
		aboutRe=(RelativeLayout) findViewById(R.id.aboutRe);
		guideRe=(RelativeLayout) findViewById(R.id.guideRe);
		
		backIv.setOnClickListener(this);
		modifyPasswordRe.setOnClickListener(this);
		feedbackRe.setOnClickListener(this);
		updateRe.setOnClickListener(this);
		aboutRe.setOnClickListener(this);
		guideRe.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.backIv:
			finish();
			break;
		case R.id.modifyPasswordRe:
			Intent intent=new Intent(MoreActivity.this,ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.feedbackRe:
			Intent feedbackIntent = new Intent(MoreActivity.this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.updateRe:
			if(NetworkChecker.isNetworkAvailable(mContext)){
				// The dialog is shown before the thread starts, and the handler hides it as soon
				// as any message arrives.
				showDialog();
				new UpdateThread().start();
			}else{
				ToastUtils.showShort(mContext, "当前网络不可用，请检查您的网络！");
			}
			break;
		case R.id.aboutRe:
			Intent aboutIntent = new Intent(MoreActivity.this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		//显示使用指南
		case R.id.guideRe:
			Intent guideIntent=new Intent(this,GuidePageActivity.class);
			guideIntent.putExtra("flag", "guide");
			startActivity(guideIntent);
			break;
		}
	}
	
	class UpdateThread extends Thread{

		@Override
		public void run() {
			try {
				// The request runs on this worker thread, so it does not block the UI.
				UpdateModel model = userInfoBiz.checkUpdate();
				// A model posts code 16 with it; a null model posts code 16 without one, which
				// the handler shows as up to date. A caught exception posts its error code.
				if (model != null) {
					Message msg = new Message();
					msg.what = 16;
					msg.obj = model;
					mHandler.sendMessage(msg);
				} else {
					sendException(null, 16);
				}
			} catch (BusinessException e) {
				e.printStackTrace();
				// BusinessException and ReLoginException both map to 9004, so the handler toasts
				// the exception's own message.
				sendException(e, 9004);
			} catch (NetworkException e) {
				e.printStackTrace();
				// These errors carry the exception, but cases 9001 to 9003 ignore msg.obj and show
				// string resources instead.
				sendException(e, 9001);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(e, 9002);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(e, 9003);
			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (JSONException e) {
				e.printStackTrace();
				// Posts a fixed text as obj, which case 9000 shows through toString().
				mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
			}
		}
	}
	/**
	 * Same helper as in the other screens: it puts an optional exception and a code into a pooled
	 * Message and sends it to mHandler.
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
		 * A weak reference, so a pending check result does not keep a closed screen alive; if it
		 * is gone, the result is dropped.
		 */
		private WeakReference<MoreActivity> mActivity;
		public MyHandler(MoreActivity activity){
			mActivity=new WeakReference<MoreActivity>(activity);
		}
		public void handleMessage(Message msg){
			MoreActivity activity=mActivity.get();
			if(activity!=null){
				// Runs for every code, which balances the showDialog call made before UpdateThread
				// started.
				activity.hideDialog();
				switch (msg.what) {
				//检查版本更新
				case 16:	
					// A failed cast, a missing package entry or a non-numeric version is caught
					// here and only printed, so no toast appears.
					try {
						UpdateModel model = (UpdateModel)msg.obj;
						if (model != null) {
							PackageManager packageManager = mContext.getPackageManager();
							PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
							// versionCode is the installed build's integer version, compared
							// numerically with the server's value.
							int version = packInfo.versionCode;
							// For example, installed 12 with remote "13" gives 12 < 13, so the
							// dialog shows; a remote "12" or "11" shows the up-to-date toast.
							int remoteVersion = Integer.valueOf(model.getAppMainVersion());
							// 下载地址
							final String url = model.getLinkUrl();
							if (version < remoteVersion) {								
								showUpdataDialog(url);
							} else {
								ToastUtils.showShort(mContext, "亲，当前的已经是最新版本了！");
							}
						} else {
							// Reached when the thread found no model and posted code 16 with a
							// null object.
							ToastUtils.showShort(mContext, "亲，当前的已经是最新版本了！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				//错误情况的处理
				case 9000:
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
					// Both senders of 9004 pass a non-null exception, so getMessage() has a
					// target.
					Exception e=(Exception) msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;
					
			}
			}
		}
	}
	
	/**
	 * 显示更新对话框
	 */
	protected void showUpdataDialog(final String url) {
		// Called from the handler on the main thread; url is final so that the button listener can
		// capture it.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("提示");
		builer.setMessage("有新的版本，您要升级吗？");
		// 当点确定按钮时启动服务下载新的apk
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// UpdateService starts only when external storage is mounted; otherwise a long
				// toast shows and nothing downloads.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Intent intent = new Intent(MoreActivity.this, UpdateService.class);
					intent.putExtra("url", url);
					startService(intent);
				} else {
					Toast.makeText(MoreActivity.this, "存储卡不可用，请插入SD卡", Toast.LENGTH_LONG).show();
				}				
			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog; no download starts.
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
}
