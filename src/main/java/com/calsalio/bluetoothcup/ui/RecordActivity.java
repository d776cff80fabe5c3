/*
 * Press-and-hold voice recorder screen that records microphone audio into a timestamped file on
 * external storage, then lets the user play it back, delete it, or upload it under a typed name.
 * Pressing the record button starts a MediaRecorder and a ticker thread that posts the elapsed
 * seconds to MyHandler. Releasing the button, or reaching ten seconds, stops recording and swaps
 * the record panel for the finish panel. Saving opens a stream on the file and passes it to
 * UploadRecordThread, whose result code goes through the same handler to update the UI on the main
 * thread. recordFile, fileName, elapsedSeconds and threadFlag are shared between touch handling,
 * the ticker thread and the handler.
 */
package com.calsalio.bluetoothcup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.RecordBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {

	private ImageView backIv, voiceIv, recordIv, playIv, deleteIv;
	private Context mContext;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * Every recording, and every file renamed after upload, lives in this directory. The trailing
	 * slash matters because startRecording and startPlaying append fileName directly to this
	 * string.
	 */
	private static final String SDcard_path = Environment
			.getExternalStorageDirectory() + "/bluetoothCup/";
	private TextView minuteTv, secondTv;
	/**
	 * Only startRecording sets fileName and recordFile, so play, delete, save and the post-upload
	 * rename all act on the most recent recording.
	 */
	private String fileName;
	private Button delBtn, saveBtn;
	private File recordFile;
	private EditText recordNameEt;
	private RecordBiz biz;
	private LinearLayout RecordLl, FinishLl;
	/**
	 * The ticker loop keeps running while this is true. It is cleared on button release and when
	 * the ten-second limit is reached.
	 */
	private Boolean threadFlag = true;
	private AnimationDrawable animationDrawable;
	/**
	 * The ticker thread increments this. It is reset to 0 after a delete, a successful upload, or
	 * the ten-second limit.
	 */
	private int elapsedSeconds = 0;
	private MyHandler mHandler;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		mContext = this;
		mHandler = new MyHandler(this);
		biz = new RecordBiz(mContext);
		// The user id is read once here and passed to each upload thread.
		userId = AppPreferencesUtils.getString(mContext, "last_login_user_id");

		backIv = (ImageView) findViewById(R.id.backIv);
		minuteTv = (TextView) findViewById(R.id.minuteTv);
		secondTv = (TextView) findViewById(R.id.secondTv);
		voiceIv = (ImageView) findViewById(R.id.voiceIv);
		recordIv = (ImageView) findViewById(R.id.recordIv);
		RecordLl = (LinearLayout) findViewById(R.id.RecordLl);
		FinishLl = (LinearLayout) findViewById(R.id.FinishLl);
		playIv = (ImageView) findViewById(R.id.playIv);
		recordNameEt = (EditText) findViewById(R.id.recordNameEt);
		deleteIv = (ImageView) findViewById(R.id.deleteIv);
		delBtn = (Button) findViewById(R.id.delBtn);
		saveBtn = (Button) findViewById(R.id.saveBtn);

		playIv.setOnClickListener(this);
		deleteIv.setOnClickListener(this);
		backIv.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		recordIv.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			Intent intent = new Intent();
			// Result code 1 with an empty intent, the same result onKeyDown returns for the back
			// key.
			setResult(1, intent);
			finish();
			break;
		case R.id.playIv:// 播放录音
			startPlaying();
			break;
		case R.id.deleteIv:// 删除录音名
			recordNameEt.setText("");
			break;
		case R.id.delBtn:// 删除
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要删除此录音?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (recordFile.exists()) {
						recordFile.delete();
					}
					// The second existence check is the success test: if the delete fails, no
					// toast appears and the finish panel stays visible.
					if (!recordFile.exists()) {
						ToastUtils.showShort(mContext, "删除成功！");
						elapsedSeconds = 0;
						RecordLl.setVisibility(View.VISIBLE);
						FinishLl.setVisibility(View.GONE);
						secondTv.setText("00");
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.saveBtn:// 保存录音
			// If no recorded file exists, tapping save does nothing.
			if (recordFile.exists()) {
				String voiceName = recordNameEt.getEditableText().toString()
						.trim();
				if (!TextUtils.isEmpty(voiceName)) {
					InputStream inputStream;
					try {
						inputStream = new FileInputStream(recordFile);
						if (NetworkHelper.isNetworkAvailable(mContext)) {
							// The handler calls hideDialog on every message it receives, so the
							// first upload result or timer tick dismisses this dialog.
							showDialog();
							if (inputStream != null) {
								// 开始上传
								new UploadRecordThread(userId, voiceName,
										inputStream).start();
							}
						} else {
							ToastUtils.showShort(mContext,
									"当前网络不可用，请检查您的网络！");
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showShort(mContext, "给录音取个名字吧！");
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 触摸Touch
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		final int action = ev.getAction();
		// Masking strips the pointer index, so only the action kind is compared.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 判断SD卡是否已挂载
				recordIv.setBackgroundResource(R.drawable.btn_record_selected);// 设置为按下效果的图片
				voiceIv.setVisibility(View.VISIBLE);// 显示声波图片
				voiceIv.setImageResource(R.drawable.voice_animal);
				animationDrawable = (AnimationDrawable) voiceIv.getDrawable();
				animationDrawable.start();
				// The flag must be set before the ticker starts, or its loop would exit at once.
				threadFlag = true;
				startRecording();// 开始录音
				// 每秒发送一次计时消息
				new Thread() {
					public void run() {
						while (threadFlag) {
							// Each message is built before the sleep and sent after it. The first
							// tick therefore arrives about one second after the press, carrying 1,
							// and the tick carrying 10 triggers the limit branch in the handler.
							elapsedSeconds++;
							try {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = elapsedSeconds;
								Thread.sleep(1000);
								mHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			} else {
				Toast.makeText(mContext, "请插入SD卡", Toast.LENGTH_LONG).show();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				recordIv.setBackgroundResource(R.drawable.btn_record);// 恢复到初始状态
				voiceIv.setVisibility(View.GONE);
				// animationDrawable is assigned on ACTION_DOWN; this release branch depends on
				// that assignment.
				animationDrawable.stop();
				threadFlag = false;
				stopRecording();// 停止录音
				RecordLl.setVisibility(View.GONE);
				FinishLl.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(mContext, "请插入SD卡", Toast.LENGTH_LONG).show();
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which is required for this listener to receive the
		// matching ACTION_UP.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means holding back finishes the screen only once. Every
		// key event is reported as handled, not just back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		return true;
	}

	// 开始录音
	private void startRecording() {
		File file = new File(SDcard_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The name has one-second resolution, so two recordings started in the same second share a
		// file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date curData = new Date();
		fileName = sdf.format(curData) + ".m4a";
		recordFile = new File(SDcard_path, fileName);
		try {
			if (!recordFile.exists()) {
				recordFile.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// MediaRecorder requires its audio source and output format to be set before the encoder
		// and output file, and all of them before prepare and start.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频输入源
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 输出格式
		mRecorder.setOutputFile(SDcard_path + fileName);//设置文件名
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码 
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 停止录音
	private void stopRecording() {
		try {
			// stop throws a RuntimeException when no valid audio was captured, for example after a
			// very short press. Catching Throwable also covers a recorder that has already been
			// stopped and set to null.
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// 播放
	private void startPlaying() {
		// The previous tap's player goes before a new one starts.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			File file = new File(SDcard_path + fileName);
			FileInputStream fis = new FileInputStream(file);
			// The player reads through the file descriptor of the most recently recorded name;
			// it keeps its own copy, so the stream is closed once it is set.
			mPlayer.setDataSource(fis.getFD());
			fis.close();
			// prepare runs synchronously, so playback starts before this method returns.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released when the screen is destroyed, so its native resources do not
		// outlive the activity.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 录音上传
	 */
	class UploadRecordThread extends Thread {
		/**
		 * These values are captured at construction, so editing the name field after tapping save
		 * does not change the upload.
		 */
		private String userId;
		private String voiceName;
		private InputStream inputStream;

		public UploadRecordThread(String userId,String voiceName, InputStream inputStream) {
			this.userId = userId;
			this.voiceName = voiceName;
			this.inputStream = inputStream;
		}

		public void run() {
			try {
				// A return code of 0 becomes message 2 (success). Any other code is posted
				// unchanged as msg.what, so the UI reacts only if that code matches a handler
				// case.
				int code = biz.uploadRecord(userId, voiceName, inputStream, "10003");
				if (code == 0) {
					sendException(null, 2);
				} else {
					sendException(null, code);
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
			}
		}
	}

	// 消息处理
	class MyHandler extends Handler {
		/**
		 * A weak reference stops queued messages from keeping a finished activity alive.
		 */
		private WeakReference<RecordActivity> mActivity;

		public MyHandler(RecordActivity activity) {
			mActivity = new WeakReference<RecordActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordActivity curActivity = mActivity.get();
			// Messages that arrive after the activity is gone are dropped.
			if (null == curActivity) {
				return;
			}
			curActivity.hideDialog();
			int second;
			switch (msg.what) {
			case 1:// 显示时间
				// msg.obj holds the boxed elapsedSeconds. For example, 3 is shown as "03", while
				// 10 shows "10", stops the ticker, stops the recorder and switches panels.
				second = Integer.valueOf(msg.obj.toString());
				if (second < 10) {
					secondTv.setText("0" + second);
				} else {
					secondTv.setText("10");
					threadFlag = false;
					elapsedSeconds = 0;
					// If the button is still held at the limit, the later release calls
					// stopRecording again; that second call is absorbed by its catch.
					stopRecording();// 停止录音
					RecordLl.setVisibility(View.GONE);
					FinishLl.setVisibility(View.VISIBLE);
				}
				break;
			case 2:// 上传成功
				Toast.makeText(curActivity, "上传录音成功!", Toast.LENGTH_SHORT).show();
				elapsedSeconds = 0;
				RecordLl.setVisibility(View.VISIBLE);
				FinishLl.setVisibility(View.GONE);

				// If the recordId preference is non-empty, the file is renamed to that id plus
				// ".m4a" in the same directory. recordFile still holds the old path afterwards.
				String recordId = AppPreferencesUtils.getString(mContext, "recordId");
				if (!TextUtils.isEmpty(recordId)) {
					//将录音改为录音id命名
					if(recordFile.exists()){
						recordFile.renameTo(new File(SDcard_path, recordId+ ".m4a"));
					}
				}
				break;

			case 9001:
				ToastUtils.showShort(
						curActivity,
						getString(R.string.network_instability));
				break;
			case 9002:
				ToastUtils.showShort(
						curActivity,
						getString(R.string.network_timeout));
				break;
			case 9003:
				ToastUtils.showShort(
						curActivity,
						getString(R.string.server_not_response));
				break;
			// For 9004, msg.obj must be the exception attached by the upload thread; its message
			// becomes the toast text.
			case 9004:
				Exception exception = (Exception) msg.obj;
				ToastUtils.showShort(
						curActivity,
						exception.getMessage());
				break;
			// For 9000, the toast shows msg.obj's text, so that object must not be null.
			case 9000:
				ToastUtils.showShort(
						curActivity,
						msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * Message.obtain reuses a pooled message. The code becomes msg.what and selects the handler
	 * case, and the exception or null is carried in obj.
	 */
	private void sendException(Exception e, int code) {
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = code;
		mHandler.sendMessage(msg);
	}
}
