/*
 * Lets the user preview six built-in sound clips and pick one as the active voice, which is then
 * sent to a server. A tap on a row goes through setSound, which shows that row's flag icon. It
 * then starts a setRecordThread that calls CupBiz.setRecord and reports back through MyHandler.
 * MyHandler hides the progress dialog and shows any error as a toast on the main thread. A tap on
 * a record icon goes through Playing, where all rows share one MediaPlayer and the per-row music
 * counters decide whether to start or stop. onResume restores the flag from the "voiceFlag"
 * preference and, for voice type "1", sends it again through setSound.
 */
package com.calsalio.bluetoothcup.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.NetworkChecker;
import com.calsalio.bluetoothcup.utils.ToastUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class VoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used from the worker thread in setRecordThread, not only from the UI thread.
	 */
	private CupBiz cupbiz;
	private Context context;

	private ImageView backIv;
	private RelativeLayout customRe;
	private RelativeLayout putongRe;
	private RelativeLayout shanxiRe;
	private RelativeLayout hubeiRe;
	private RelativeLayout kejiaRe;
	private RelativeLayout yueyu1Re;
	private RelativeLayout yueyu2Re;

	private ImageView putongRecordIv;
	private ImageView shanxiRecordIv;
	private ImageView hubeiRecordIv;
	private ImageView kejiaRecordIv;
	private ImageView yueyu1RecordIv;
	private ImageView yueyu2RecordIv;

	private ImageView putongFlagIv;
	private ImageView shanxiFlagIv;
	private ImageView hubeiFlagIv;
	private ImageView kejiaFlagIv;
	private ImageView yueyu1FlagIv;
	private ImageView yueyu2FlagIv;

	/**
	 * One player shared by all six rows, null when nothing is loaded; Playing replaces or releases
	 * it, and the back paths release it only while it is playing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Tap counters for the rows in the order putong, shanxi, hubei, kejia, yueyu1, yueyu2. Each
	 * starts at 1, grows by one per tap on its own record icon, and is reset to 1 when another
	 * row's icon is tapped.
	 */
	private int music1 = 1;
	private int music2 = 1;
	private int music3 = 1;
	private int music4 = 1;
	private int music5 = 1;
	private int music6 = 1;
	
	private String userId;
	/**
	 * Holds "1" to "6" once setSound has run for a valid row, and null before that, so the empty
	 * check in setSound can only fail before the first valid choice.
	 */
	private String voiceId;
	private MyHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_voice);
		context = this;
		cupbiz = new CupBiz(this);
		// Built on the main thread, so messages the worker thread posts are handled on the UI
		// thread.
		mHandler = new MyHandler(this);
		// Read once per creation; a later login change is only seen when the activity is
		// recreated.
		userId=AppPreferencesUtils.getLastLoginUserId(context);
		
		backIv = (ImageView) findViewById(R.id.backIv);
		customRe = (RelativeLayout) findViewById(R.id.customRe);
		putongRe = (RelativeLayout) findViewById(R.id.putongRe);
		shanxiRe = (RelativeLayout) findViewById(R.id.shanxiRe);
		hubeiRe = (RelativeLayout) findViewById(R.id.hubeiRe);
		kejiaRe = (RelativeLayout) findViewById(R.id.kejiaRe);
		yueyu1Re = (RelativeLayout) findViewById(R.id.yueyu1Re);
		yueyu2Re = (RelativeLayout) findViewById(R.id.yueyu2Re);

		putongRecordIv = (ImageView) findViewById(R.id.putongRecordIv);
		shanxiRecordIv = (ImageView) findViewById(R.id.shanxiRecordIv);
		hubeiRecordIv = (ImageView) findViewById(R.id.hubeiRecordIv);
		kejiaRecordIv = (ImageView) findViewById(R.id.kejiaRecordIv);
		yueyu1RecordIv = (ImageView) findViewById(R.id.yueyu1RecordIv);
		yueyu2RecordIv = (ImageView) findViewById(R.id.yueyu2RecordIv);

		putongFlagIv = (ImageView) findViewById(R.id.putongFlagIv);
		shanxiFlagIv = (ImageView) findViewById(R.id.shanxiFlagIv);
		hubeiFlagIv = (ImageView) findViewById(R.id.hubeiFlagIv);
		kejiaFlagIv = (ImageView) findViewById(R.id.kejiaFlagIv);
		yueyu1FlagIv = (ImageView) findViewById(R.id.yueyu1FlagIv);
		yueyu2FlagIv = (ImageView) findViewById(R.id.yueyu2FlagIv);

		backIv.setOnClickListener(this);
		customRe.setOnClickListener(this);
		putongRe.setOnClickListener(this);
		shanxiRe.setOnClickListener(this);
		hubeiRe.setOnClickListener(this);
		kejiaRe.setOnClickListener(this);
		yueyu1Re.setOnClickListener(this);
		yueyu2Re.setOnClickListener(this);

		putongRecordIv.setOnClickListener(this);
		shanxiRecordIv.setOnClickListener(this);
		hubeiRecordIv.setOnClickListener(this);
		kejiaRecordIv.setOnClickListener(this);
		yueyu1RecordIv.setOnClickListener(this);
		yueyu2RecordIv.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// stored as "voiceType,voiceId"
		String[] parts = AppPreferencesUtils.getString(context, "voiceFlag").split(",");
		// parts[0] is the voice type and parts[1] the row number that is passed to setSound.
		String voiceType = parts[0];
		String voiceId = parts[1];
		// setSound both marks the flag and sends the choice to the server, so every resume with a
		// built-in voice shows the dialog and makes a network call when the network is up.
		if (voiceType.equals("1")) {
			setSound(Integer.valueOf(voiceId));
		} else {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.backIv:
			finish();
			// finish() only schedules the close, so the player can still be stopped and released
			// after it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			break;
		case R.id.customRe:
			// Opens the custom-voice screen; on return, onResume reads "voiceFlag" again and
			// updates the flags.
			Intent intent = new Intent(VoiceActivity.this,
					VoiceCustomActivity.class);
			startActivity(intent);
			break;
		case R.id.putongRe:
			setSound(1);
			break;
		case R.id.putongRecordIv:
			// Only one clip can play at a time, so every other row's icon goes back to the record
			// image. Playing may then set this icon back to record if a repeat tap stops playback.
			putongRecordIv.setBackgroundResource(R.drawable.iv_stop);
			shanxiRecordIv.setBackgroundResource(R.drawable.iv_record);
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_record);
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_record);
			// The counter is passed before it is incremented. Example: the first tap passes 1 and
			// starts the clip, the next passes 2 and stops it, the third passes 3 and, with the
			// player now null, starts it again.
			Playing(R.raw.jijiao, putongRecordIv, music1);
			music1++;
			// Resetting the other counters makes the next tap on any of those rows count as a
			// first tap, which cuts off this clip.
			music2 = 1;
			music3 = 1;
			music4 = 1;
			music5 = 1;
			music6 = 1;
			break;
		case R.id.shanxiRe:
			setSound(2);
			break;
		case R.id.shanxiRecordIv:

			shanxiRecordIv.setBackgroundResource(R.drawable.iv_stop);
			putongRecordIv.setBackgroundResource(R.drawable.iv_record);
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_record);
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_record);
			Playing(R.raw.apple, shanxiRecordIv, music2);
			music2++;
			music1 = 1;
			music3 = 1;
			music4 = 1;
			music5 = 1;
			music6 = 1;
			break;
		case R.id.hubeiRe:
			setSound(3);
			break;
		case R.id.hubeiRecordIv:
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_stop);
			putongRecordIv.setBackgroundResource(R.drawable.iv_record);
			shanxiRecordIv.setBackgroundResource(R.drawable.iv_record);
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_record);
			Playing(R.raw.liushui, hubeiRecordIv, music3);
			music3++;
			music1 = 1;
			music2 = 1;
			music4 = 1;
			music5 = 1;
			music6 = 1;
			break;
		case R.id.kejiaRe:
			setSound(4);
			break;
		case R.id.kejiaRecordIv:
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_stop);
			shanxiRecordIv.setBackgroundResource(R.drawable.iv_record);
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_record);
			putongRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_record);
			Playing(R.raw.quanshui, kejiaRecordIv, music4);
			music4++;
			music1 = 1;
			music2 = 1;
			music3 = 1;
			music5 = 1;
			music6 = 1;
			break;
		case R.id.yueyu1Re:
			setSound(5);
			break;
		case R.id.yueyu1RecordIv:
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_stop);
			shanxiRecordIv.setBackgroundResource(R.drawable.iv_record);
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_record);
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_record);
			putongRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_record);
			Playing(R.raw.sangeheshang, yueyu1RecordIv, music5);
			music5++;
			music1 = 1;
			music2 = 1;
			music3 = 1;
			music4 = 1;
			music6 = 1;
			break;
		case R.id.yueyu2Re:
			setSound(6);
			break;

		case R.id.yueyu2RecordIv:
			yueyu2RecordIv.setBackgroundResource(R.drawable.iv_stop);
			shanxiRecordIv.setBackgroundResource(R.drawable.iv_record);
			hubeiRecordIv.setBackgroundResource(R.drawable.iv_record);
			kejiaRecordIv.setBackgroundResource(R.drawable.iv_record);
			yueyu1RecordIv.setBackgroundResource(R.drawable.iv_record);
			putongRecordIv.setBackgroundResource(R.drawable.iv_record);
			Playing(R.raw.shuideyinxiao, yueyu2RecordIv, music6);
			music6++;
			music1 = 1;
			music2 = 1;
			music3 = 1;
			music4 = 1;
			music5 = 1;
			break;

		default:
			break;
		}
	}

	/**
	 * Plays raw clip id for one row and toggles iv between stop and record icons. tapCount is that
	 * row's tap counter: 1 means this is the first tap since another row was tapped, so any clip
	 * still playing is cut off and the new one starts. Larger values mean a repeat tap: a playing
	 * clip is stopped and released, a finished or absent one starts again.
	 */
	private void Playing(int id, ImageView iv, int tapCount) {

		// A first tap always starts this row's clip, whether or not something else is loaded.
		if (tapCount == 1) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// The old player is released even when it has already finished, so its resources
				// are freed before a new one takes the field.
				mediaPlayer.release();
				mediaPlayer = null;
				mediaPlayer = MediaPlayer.create(VoiceActivity.this, id);
				mediaPlayer.start();
				iv.setBackgroundResource(R.drawable.iv_stop);

			} else {
				mediaPlayer = MediaPlayer.create(VoiceActivity.this, id);
				mediaPlayer.start();
				iv.setBackgroundResource(R.drawable.iv_stop);
			}
		} else {
			// Any failure while creating, starting or stopping the player is only logged, so the
			// tap leaves the icon as it was set before the failure.
			try {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						// Stopping on a repeat tap also releases the player, so the next repeat
						// tap takes the null branch and creates a new one.
						mediaPlayer.release();
						mediaPlayer = null;
						iv.setBackgroundResource(R.drawable.iv_record);
					} else {
						// A clip that has finished playing is started again from the beginning
						// with a newly created player.
						mediaPlayer = MediaPlayer.create(VoiceActivity.this,
								id);
						mediaPlayer.start();
						iv.setBackgroundResource(R.drawable.iv_stop);

					}
				} else {
					mediaPlayer = MediaPlayer.create(VoiceActivity.this, id);
					mediaPlayer.start();
					iv.setBackgroundResource(R.drawable.iv_stop);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			AppPreferencesUtils.putInt(context, "musicId", R.raw.jijiao);
		}

	}

	/**
	 * Maps n from 1 to 6 to a row, shows only that row's flag, and stores n as text in voiceId.
	 * Any other n changes no flags and resends the previous voiceId.
	 */
	private void setSound(int n) {
		if (n == 1) {
			putongFlagIv.setVisibility(View.VISIBLE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.GONE);
			voiceId="1";
		} else if (n == 2) {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.VISIBLE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.GONE);
			voiceId="2";
		} else if (n == 3) {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.VISIBLE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.GONE);
			voiceId="3";
		} else if (n == 4) {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.VISIBLE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.GONE);
			voiceId="4";
		} else if (n == 5) {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.VISIBLE);
			yueyu2FlagIv.setVisibility(View.GONE);
			voiceId="5";
		} else if (n == 6) {
			putongFlagIv.setVisibility(View.GONE);
			shanxiFlagIv.setVisibility(View.GONE);
			hubeiFlagIv.setVisibility(View.GONE);
			kejiaFlagIv.setVisibility(View.GONE);
			yueyu1FlagIv.setVisibility(View.GONE);
			yueyu2FlagIv.setVisibility(View.VISIBLE);
			voiceId="6";
		}
		if(!TextUtils.isEmpty(voiceId)){
			// The dialog is only shown when the request actually starts, because MyHandler hides
			// it again when the result arrives.
			if(NetworkChecker.isNetworkAvailable(context)){
				showDialog();
				new setRecordThread(userId,voiceId).start();
			}else{
				ToastUtils.showShort(context, "亲。网络不可用，请检查您的网络！");
			}
			
		}else{
			ToastUtils.showShort(context, "亲，你还没有选择语音！");
		}
		
	}

	/**
	 * Copies userId and voiceId when it is built, so the request uses the values from the moment
	 * of the tap even if the fields change later.
	 */
	class setRecordThread extends Thread{
		private String userId;
		private String voiceId;
		public setRecordThread(String userId,String voiceId) {
			this.userId=userId;
			this.voiceId=voiceId;
		}
		public void run(){
			try {
				// The result code 0 is sent as what 2, which MyHandler handles only by hiding the
				// dialog. Any other code is forwarded as the message's what value unchanged.
				int code=cupbiz.setRecord(userId,"1", voiceId,"10003");
				if(code==0){
					sendException(null, 2);
				}else{
					sendException(null, code);
				}
			} catch (ReLoginException e) {
				e.printStackTrace();
				// Both this and BusinessException post 9004 with the exception attached, so its
				// own message is shown in the toast.
				sendException(e, 9004);
			}catch (NetworkException e) {
				e.printStackTrace();
				sendException(null, 9001);
			}catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(null, 9002);
			}catch (BusinessException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(null, 9003);
			} catch (JSONException e) {
				e.printStackTrace();
				// Posts a fixed text as the message object, which the 9000 case shows through
				// toString.
				mHandler.obtainMessage(9000, "请求失败，请稍后重试!").sendToTarget();
			}
		}
	}
	
	/**
	 * Packs an optional exception into obj and the code into what; Message.obtain takes a message
	 * from the framework's pool instead of allocating a new one.
	 */
	private void sendException(Exception e, int what) {
		Message msg = Message.obtain();
		msg.obj = e;
		msg.what = what;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Static with a weak reference so that queued messages do not keep a finished activity in
	 * memory. If the activity has been collected, the message is dropped without any UI work.
	 */
	static class MyHandler extends Handler {
		private WeakReference<VoiceActivity> mActivity;

		public MyHandler(VoiceActivity activity) {
			mActivity = new WeakReference<VoiceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final VoiceActivity activity = mActivity.get();
			if (activity != null) {
				// Runs for every message, success included, before the switch picks a toast.
				activity.hideDialog();
				switch (msg.what) {
				case 9001:
					ToastUtils.showShort(activity, activity.getString(R.string.network_instability));
					break;
				case 9002:
					ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
					break;
				case 9003:
					ToastUtils.showShort(activity, activity.getString(R.string.server_not_response));
					break;
				case 9004:
					// Only the 9004 path puts an exception in obj, so this case relies on the
					// sender attaching one.
					Exception e = (Exception) msg.obj;
					ToastUtils.showShort(activity, e.getMessage());
					break;
				case 9000:
					ToastUtils.showShort(activity, msg.obj.toString());
					break;
				default:
					break;
				}
			}

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count makes a held back key close the screen only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				finish();
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
		}
		// Returns true without calling super, so every key press, not just back, is reported as
		// handled.
		return true;
	}

}
