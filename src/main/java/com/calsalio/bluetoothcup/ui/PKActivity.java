/*
 * Shows the outcome of a score contest between the logged-in user and a friend, and lets the user
 * share a screenshot of it. onCreate finds the views, then reads names, avatars and scores from
 * the launching Intent and stored preferences. It picks the win, loss or draw image and share text
 * and builds eight flower animations. 300 ms later the avatar and VS animations play; when the VS
 * one ends, the scores, result image and flowers appear. A PKWithFriend thread reports the scores
 * to the server, and worker threads reach the UI only through MyHandler, which hides the progress
 * dialog on every message and reacts by message code.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.calsalio.app.model.FriendDetailBean;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.CupBiz;
import com.calsalio.bluetoothcup.customerdialog.ShareTools;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ImageUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class PKActivity extends BaseActivity implements View.OnClickListener{
	private CupBiz biz;
	private MyHandler mHandler;
	private Context mContext;
	private Intent mIntent;
	private LinearLayout lltop;
	private RelativeLayout rlRoot;
	private CircleRemoteImageView myPhotoIv;
	private TextView myNameTv;
	private RelativeLayout myRe;
	private CircleRemoteImageView pkPhotoIv;
	private TextView pkNameTv;
	private RelativeLayout pkRe;
	private LinearLayout llFlower;
	private ImageView ivFlower1;
	private ImageView ivFlower2;
	private ImageView ivFlower3;
	private ImageView ivFlower4;
	private ImageView ivFlower5;
	private ImageView ivFlower6;
	private ImageView ivFlower7;
	private ImageView ivFlower8;
	private TextView mySorceTv;
	private TextView pkSorceTv;
	private ImageView pkResultIv;
	private Button cancelBtn;
	private Button shareBtn;
	private ImageView pkIv;
	
	/**
	 * Player data filled once by initParams. uploadPK sends userId, myScore, friendId and
	 * friendScore to the server, and the views show the rest.
	 */
	private String myIconUrl;
	private String friendIcon;
	private String myName;
	private String friendName;
	private String myScore;
	private String friendScore;
	private String userId;
	private String friendId;
	
	
	
	/**
	 * Each of the eight flowers has its own translate, fade-in and fade-out animation, and an
	 * AnimationSet that combines the three and is started on the matching ivFlower view.
	 */
	private TranslateAnimation transAni1,transAni2,transAni3,transAni4,transAni5,transAni6,transAni7,transAni8;
	private AlphaAnimation alphaAniIn1,alphaAniIn2,alphaAniIn3,alphaAniIn4,alphaAniIn5,alphaAniIn6,alphaAniIn7,alphaAniIn8;
	private AlphaAnimation alphaAni1,alphaAni2,alphaAni3,alphaAni4,alphaAni5,alphaAni6,alphaAni7,alphaAni8;
	private AnimationSet   traslate_alphaAnimationSet1,traslate_alphaAnimationSet2,traslate_alphaAnimationSet3,
	   traslate_alphaAnimationSet4,traslate_alphaAnimationSet5,traslate_alphaAnimationSet6,traslate_alphaAnimationSet7
	  ,traslate_alphaAnimationSet8;

	/**
	 * The screenshot path is written by saveBitmapCache on a worker thread. MyHandler reads it
	 * back on message 3 and hands it to ShareTools.
	 */
	private String file_path = Environment.getExternalStorageDirectory()
			+ "/bluetoothCup/share.jpg";
	
	private ShareTools shareTools;
	
   /**
    * Cleared by animationListenr whenever a flower set ends.
    */
   private boolean  isAnimation=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initParams reads the views that initView finds, and uploadPK needs the
		// ids and scores that initParams sets. The flower sets built by initAnimations are only
		// started after the 300 ms delay posted inside initParams, so they exist by the time they
		// are used.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		setContentView(R.layout.pk);
		mContext = this;
		initView();
		initParams();
		initAnimations();
		bindView();
		uploadPK();
		
	}

	/**
	 * The loop with a switch runs each case once, i = 1 to 8, and the switch only picks which
	 * flower's fields to fill. For example, flower 2 moves from 100 to 300 px below its layout
	 * position over 1000 ms and fades out over 1500 ms. setFillAfter keeps each flower at its
	 * final, moved and transparent state instead of snapping back.
	 */
	private void initAnimations(){
		for(int i=1 ;i<9;i++){
			switch (i) {
			case 1:
		    transAni1 = new TranslateAnimation(0, 0, 0, 200); 
			transAni1.setDuration(1000); 
			transAni1.setRepeatCount(0); 
			transAni1.setFillAfter(true);
			alphaAniIn1=new AlphaAnimation(0, 1.0f);
			alphaAniIn1.setDuration(500);
			alphaAniIn1.setRepeatCount(0);
			alphaAniIn1.setStartTime(1000);
			alphaAni1=new AlphaAnimation(1.0f, 0);
			alphaAni1.setDuration(1000);
			alphaAni1.setRepeatCount(0);
			alphaAni1.setFillAfter(true);
				break;
			case 2:
				transAni2 = new TranslateAnimation(0, 0, 100, 300); 
				transAni2.setDuration(1000); 
				transAni2.setRepeatCount(0); 
				transAni2.setFillAfter(true);
				alphaAniIn2=new AlphaAnimation(0, 1.0f);
				alphaAniIn2.setDuration(500);
				alphaAniIn2.setRepeatCount(0);
				alphaAniIn2.setStartTime(1500);
				alphaAni2=new AlphaAnimation(1.0f, 0);
				alphaAni2.setDuration(1500);
				alphaAni2.setRepeatCount(0);
				alphaAni2.setFillAfter(true);
				break;
			case 3:
				transAni3 = new TranslateAnimation(0, 0, 150, 400); 
				transAni3.setDuration(1000); 
				transAni3.setRepeatCount(0); 
				transAni3.setFillAfter(true);
				alphaAniIn3=new AlphaAnimation(0, 1.0f);
				alphaAniIn3.setDuration(500);
				alphaAniIn3.setRepeatCount(0);
				alphaAniIn3.setStartTime(800);
				alphaAni3=new AlphaAnimation(1.0f, 0);
				alphaAni3.setDuration(500);
				alphaAni3.setRepeatCount(0);
				alphaAni3.setFillAfter(true);
				break;
			case 4:
				transAni4 = new TranslateAnimation(0, 0, 0, 100); 
				transAni4.setDuration(1000); 
				transAni4.setRepeatCount(0); 
				transAni4.setFillAfter(true);
				alphaAniIn4=new AlphaAnimation(0, 1.0f);
				alphaAniIn4.setDuration(500);
				alphaAniIn4.setRepeatCount(0);
				alphaAniIn4.setStartTime(1000);
				alphaAni4=new AlphaAnimation(1.0f, 0);
				alphaAni4.setDuration(1800);
				alphaAni4.setRepeatCount(0);
				alphaAni4.setFillAfter(true);
				break;
			case 5:
				transAni5 = new TranslateAnimation(0, 0, 150, 460); 
				transAni5.setDuration(1000); 
				transAni5.setRepeatCount(0); 
				transAni5.setFillAfter(true);
				alphaAniIn5=new AlphaAnimation(0, 1.0f);
				alphaAniIn5.setDuration(500);
				alphaAniIn5.setRepeatCount(0);
				alphaAniIn5.setStartTime(900);
				alphaAni5=new AlphaAnimation(1.0f, 0);
				alphaAni5.setDuration(1000);
				alphaAni5.setRepeatCount(0);
				alphaAni5.setFillAfter(true);
				break;
			case 6:
				transAni6 = new TranslateAnimation(0, 0, 100, 360); 
				transAni6.setDuration(1000); 
				transAni6.setRepeatCount(0); 
				transAni6.setFillAfter(true);
				alphaAniIn6=new AlphaAnimation(0, 1.0f);
				alphaAniIn6.setDuration(500);
				alphaAniIn6.setRepeatCount(0);
				alphaAniIn6.setStartTime(1200);
				alphaAni6=new AlphaAnimation(1.0f, 0);
				alphaAni6.setDuration(800);
				alphaAni6.setRepeatCount(0);
				alphaAni6.setFillAfter(true);
				break;
			case 7:
				transAni7 = new TranslateAnimation(0, 0, 0, 200); 
				transAni7.setDuration(1000); 
				transAni7.setRepeatCount(0); 
				transAni7.setFillAfter(true);
				alphaAniIn7=new AlphaAnimation(0, 1.0f);
				alphaAniIn7.setDuration(500);
				alphaAniIn7.setRepeatCount(0);
				alphaAniIn7.setStartTime(1400);
				alphaAni7=new AlphaAnimation(1.0f, 0);
				alphaAni7.setDuration(2000);
				alphaAni7.setRepeatCount(0);
				alphaAni7.setFillAfter(true);
				break;
			case 8:
				transAni8 = new TranslateAnimation(0, 0, 0, 400); 
				transAni8.setDuration(1000); 
				transAni8.setRepeatCount(0); 
				transAni8.setFillAfter(true);
				alphaAniIn8=new AlphaAnimation(0, 1.0f);
				alphaAniIn8.setDuration(500);
				alphaAniIn8.setRepeatCount(0);
				alphaAniIn8.setStartTime(1000);
				alphaAni8=new AlphaAnimation(1.0f, 0);
				alphaAni8.setDuration(1500);
				alphaAni8.setRepeatCount(0);
				alphaAni8.setFillAfter(true);
				break;
			default:
				break;
			}	
		}
		// AnimationSet(true) makes the three children share the set's interpolator. The start
		// offsets (1000 to 2000 ms) stagger when each flower starts after the VS animation ends.
		traslate_alphaAnimationSet1 = new AnimationSet(true); 
		traslate_alphaAnimationSet1.addAnimation(alphaAniIn1);
		traslate_alphaAnimationSet1.addAnimation(transAni1); 
		traslate_alphaAnimationSet1.addAnimation(alphaAni1);
		traslate_alphaAnimationSet1.setStartOffset(1000);
		traslate_alphaAnimationSet1.setFillAfter(true);
		traslate_alphaAnimationSet1.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet2 = new AnimationSet(true); 
		traslate_alphaAnimationSet2.addAnimation(alphaAniIn2);
		traslate_alphaAnimationSet2.addAnimation(transAni2); 
		traslate_alphaAnimationSet2.addAnimation(alphaAni2);
		traslate_alphaAnimationSet2.setStartOffset(1300);
		traslate_alphaAnimationSet2.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet2.setFillAfter(true);
		traslate_alphaAnimationSet3 = new AnimationSet(true); 
		traslate_alphaAnimationSet3.addAnimation(alphaAniIn3);
		traslate_alphaAnimationSet3.addAnimation(transAni3); 
		traslate_alphaAnimationSet3.addAnimation(alphaAni3);
		traslate_alphaAnimationSet3.setStartOffset(1500);
		traslate_alphaAnimationSet3.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet3.setFillAfter(true);
		traslate_alphaAnimationSet4 = new AnimationSet(true); 
		traslate_alphaAnimationSet4.addAnimation(alphaAniIn4);
		traslate_alphaAnimationSet4.addAnimation(transAni4); 
		traslate_alphaAnimationSet4.addAnimation(alphaAni4);
		traslate_alphaAnimationSet4.setStartOffset(1000);
		traslate_alphaAnimationSet4.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet4.setFillAfter(true);
		traslate_alphaAnimationSet5 = new AnimationSet(true); 
		traslate_alphaAnimationSet5.addAnimation(alphaAniIn5);
		traslate_alphaAnimationSet5.addAnimation(transAni5); 
		traslate_alphaAnimationSet5.addAnimation(alphaAni5);
		traslate_alphaAnimationSet5.setStartOffset(1000);
		traslate_alphaAnimationSet5.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet5.setFillAfter(true);
		traslate_alphaAnimationSet6 = new AnimationSet(true); 
		traslate_alphaAnimationSet6.addAnimation(alphaAniIn6);
		traslate_alphaAnimationSet6.addAnimation(transAni6); 
		traslate_alphaAnimationSet6.addAnimation(alphaAni6);
		traslate_alphaAnimationSet6.setStartOffset(2000);
		traslate_alphaAnimationSet6.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet6.setFillAfter(true);
		traslate_alphaAnimationSet7 = new AnimationSet(true); 
		traslate_alphaAnimationSet7.addAnimation(alphaAniIn7);
		traslate_alphaAnimationSet7.addAnimation(transAni7); 
		traslate_alphaAnimationSet7.addAnimation(alphaAni7);
		traslate_alphaAnimationSet7.setStartOffset(1100);
		traslate_alphaAnimationSet7.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet7.setFillAfter(true);
		traslate_alphaAnimationSet8 = new AnimationSet(true); 
		traslate_alphaAnimationSet8.addAnimation(alphaAniIn8);
		traslate_alphaAnimationSet8.addAnimation(transAni8); 
		traslate_alphaAnimationSet8.addAnimation(alphaAni8);
		traslate_alphaAnimationSet8.setStartOffset(1400);
		traslate_alphaAnimationSet8.setAnimationListener(animationListenr);
		traslate_alphaAnimationSet8.setFillAfter(true);
	}
	/**
	 * With no network the upload is skipped silently and no message reaches MyHandler.
	 */
	private void uploadPK(){
		if(NetworkHelper.isNetworkAvailable(mContext)){
			new PKWithFriend(userId, myScore, friendId, friendScore).start();
		}
	}
	private void bindView() {
		cancelBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
	}

	/**
	 * The stored "mySorce" preference wins over the Intent's "myScore" extra whenever the
	 * preference is not null. The other player fields come from the Intent, and the user's own id,
	 * nickname and avatar come from preferences.
	 */
	private void initParams() {
		mHandler = new MyHandler(this);
		biz = new CupBiz(mContext);
		mIntent = this.getIntent();
		if(mIntent!=null){
			myScore=AppPreferencesUtils.getString(mContext, "mySorce")==null?mIntent.getStringExtra("myScore"):AppPreferencesUtils.getString(mContext, "mySorce");
			friendScore=mIntent.getStringExtra("friendScore");
			friendIcon=mIntent.getStringExtra("friendIcon");
			friendName=mIntent.getStringExtra("friendName");
			friendId=mIntent.getStringExtra("friendId");
			userId= AppPreferencesUtils.getString(mContext, "last_login_user_id");
			myName=AppPreferencesUtils.getString(mContext, "nickName");
			myIconUrl=AppPreferencesUtils.getString(mContext, "avater");
		}
		myPhotoIv.setImageUrl(myIconUrl);
		pkPhotoIv.setImageUrl(friendIcon);
		if (TextUtils.isEmpty(myName)) {
			myName="";
		}
		// Names longer than 8 characters are cut. A 10-character name shows its first 8 characters
		// followed by "...".
		if(myName.length()>8){
			myNameTv.setText(myName.substring(0,8)+"...");
		}else{
			myNameTv.setText(myName);
		}
		if (TextUtils.isEmpty(friendName)) {
			friendName="";
		}
		if(friendName.length()>8){
			pkNameTv.setText(friendName.substring(0,8)+"...");
		}else{
			pkNameTv.setText(friendName);
		}
		// A missing or empty score counts as "0". Any other non-numeric text makes Integer.valueOf
		// throw NumberFormatException here.
		if(myScore==null||"".equals(myScore)){
			myScore="0";
		}
		if(friendScore==null||"".equals(friendScore)){
			friendScore="0";
		}
		int myValue=Integer.valueOf(myScore);
		int friendValue=Integer.valueOf(friendScore);
		// Picks the result image and the share text later passed to ShareTools. With myValue 5 and
		// friendValue 3, the last branch shows pk_s. The third condition is always true when it is
		// reached.
		if(myValue==friendValue){	
			pkResultIv.setImageResource(R.drawable.pk_p);
			desStr="我在酷玩水杯好友pk赛中与对手战平，只得遗憾收获一场平局！";
		}else if( myValue<friendValue){
			pkResultIv.setImageResource(R.drawable.pk_f);
			desStr="我在酷玩水杯好友pk赛过程中运气不佳，遭遇意外，失败而归，待我发挥实力再来挑战！";
		}else if(myValue>friendValue){
			pkResultIv.setImageResource(R.drawable.pk_s);
			desStr="我在酷玩水杯好友pk赛中击败对手，荣获2015年健康饮水小战士荣誉！";
		}
		// The parsed numbers are shown first, and onAnimationEnd later replaces them with the raw
		// strings. A score of "007" therefore shows "7" and then "007".
		mySorceTv.setText(""+myValue);
		pkSorceTv.setText(""+friendValue);
		 final Animation my_animation = AnimationUtils.loadAnimation(this, R.anim.pk_my_action);
		 final 	Animation other_animation= AnimationUtils.loadAnimation(this, R.anim.pk_other_action);
		 final 	Animation vs_animation= AnimationUtils.loadAnimation(this, R.anim.pk_vs_action);
		 // This loads the same resource as vs_animation but as a separate instance, so the result
		 // image can run it after the VS animation has finished.
		 final 	Animation result_animation= AnimationUtils.loadAnimation(this, R.anim.pk_vs_action);
		 // This Handler is created on the main thread, so the runnable runs there 300 ms after
		 // onCreate and may touch views.
		 new Handler().postDelayed(new Runnable() {
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				 myRe.startAnimation(my_animation);
				 pkRe.startAnimation(other_animation);
				 pkIv.startAnimation(vs_animation);
				 // The listener is attached right after startAnimation. onAnimationEnd only fires
				 // later, so it is still called.
				 vs_animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
							mySorceTv.setText(myScore);
							pkSorceTv.setText(friendScore);
							pkResultIv.startAnimation(result_animation);
							// The flower container is made visible just before its eight children
							// start their sets.
							llFlower.setVisibility(View.VISIBLE);
							ivFlower1.startAnimation(traslate_alphaAnimationSet1);
							ivFlower2.startAnimation(traslate_alphaAnimationSet2);
							ivFlower3.startAnimation(traslate_alphaAnimationSet3);
							ivFlower4.startAnimation(traslate_alphaAnimationSet4);
							ivFlower5.startAnimation(traslate_alphaAnimationSet5);
							ivFlower6.startAnimation(traslate_alphaAnimationSet6);
							ivFlower7.startAnimation(traslate_alphaAnimationSet7);
							ivFlower8.startAnimation(traslate_alphaAnimationSet8);
							
					}
				});
			}
		},300);
	}

	/**
	 * Must run before initParams and bindView, which both use these views.
	 */
	private void initView() {
		myRe = (RelativeLayout) findViewById(R.id.myRe);
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		llFlower= (LinearLayout) findViewById(R.id.llFlower);
		lltop= (LinearLayout) findViewById(R.id.lltop);
		myPhotoIv = (CircleRemoteImageView) findViewById(R.id.myPhotoIv);
		myNameTv= (TextView) findViewById(R.id.myNameTv);
		pkRe = (RelativeLayout) findViewById(R.id.pkRe);
		pkPhotoIv = (CircleRemoteImageView) findViewById(R.id.pkPhotoIv);
		pkNameTv = (TextView) findViewById(R.id.pkNameTv);
		pkIv=(ImageView) findViewById(R.id.pkIv);
		mySorceTv = (TextView) findViewById(R.id.mySorceTv);
		pkSorceTv = (TextView) findViewById(R.id.pkSorceTv);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		ivFlower1 = (ImageView) findViewById(R.id.ivAnima1);
		ivFlower2 = (ImageView) findViewById(R.id.ivAnima2);
		ivFlower3 = (ImageView) findViewById(R.id.ivAnima3);
		ivFlower4 = (ImageView) findViewById(R.id.ivAnima4);
		ivFlower5 = (ImageView) findViewById(R.id.ivAnima5);
		ivFlower6 = (ImageView) findViewById(R.id.ivAnima6);
		ivFlower7 = (ImageView) findViewById(R.id.ivAnima7);
		ivFlower8 = (ImageView) findViewById(R.id.ivAnima8);
		pkResultIv = (ImageView) findViewById(R.id.pkResultIv);
	}
	/**
	 * One listener is shared by all eight flower sets, so isAnimation becomes false as soon as any
	 * one of them ends.
	 */
	private Animation.AnimationListener animationListenr = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				isAnimation=false;
			}
	};
	/**
	 * 保存Bitmap为图片
	 * 
	 * @param view
	 */
	public void saveBitmapCache(View view) {
		// Runs on a worker thread started from onClick. It renders the view into a bitmap and
		// writes it to file_path. Success is reported by posting message 3, and any Throwable,
		// including out-of-memory, posts the failure toast (9000) instead.
		try {
			// The copied bitmap is encoded as PNG at quality 100, whatever the file extension
			// says.
			Bitmap bitmap=Bitmap.createBitmap(ImageUtils.getViewBitmap(view));
			//新建文件存储截图 
			File file = new File(file_path);
			// The parent directory is created first. An IOException here is only printed. A file
			// that still cannot be opened makes FileOutputStream throw, which the outer catch
			// turns into message 9000.
			if (!file.exists()) {
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream fout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
			// Message 3 is handled on the main thread, where MyHandler decodes this file before
			// opening the share dialog.
			mHandler.sendEmptyMessage(3);
		} catch (Throwable e) {
			e.printStackTrace();
			mHandler.obtainMessage(9000, "截图失败，请稍后重试！").sendToTarget();
		}
	}

	/**
	 * Share text chosen in initParams by the score comparison and read by MyHandler when building
	 * ShareTools.
	 */
	private String desStr;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			finish();
			break;
		// The dialog shown here stays up until MyHandler receives either message 3 or 9000 from
		// saveBitmapCache. lltop is rendered on a separate thread so the PNG encoding and file
		// write happen off the main thread.
		case R.id.shareBtn:
			showDialog();
			new Thread(){
				public void run() {
					saveBitmapCache(lltop);
				};
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Created in initParams on the main thread, so every message is handled there. handleMessage
	 * uses the outer activity's mContext and getString.
	 */
	class MyHandler extends Handler {
		private WeakReference<PKActivity> mActivity;

		public MyHandler(PKActivity activity) {
			mActivity = new WeakReference<PKActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			System.out.println("====handler===" + msg.what);
			// Messages are only acted on while the weak reference still returns the activity. In
			// that case the dialog is hidden first for every code, including unknown ones.
			PKActivity activity = mActivity.get();
			if (activity != null) {
				activity.hideDialog();
				switch (msg.what) {
				// 9001 to 9003 map network, timeout and no-response failures to string resources.
				// 9000 expects a String-like obj, and 9004 expects a non-null Exception whose
				// message is shown.
				case 9003:
					ToastUtils.showShort(mContext, getString(R.string.server_not_response));
					break;
				case 9002:
					ToastUtils.showShort(mContext, getString(R.string.network_timeout));
					break;
				case 9000:
					ToastUtils.showShort(mContext, msg.obj.toString());
					break;
				case 9004:
					Exception e = (Exception) msg.obj;
					ToastUtils.showShort(mContext, e.getMessage());
					break;
				case 9001:
					ToastUtils.showShort(mContext, getString(R.string.network_instability));
					break;
				case 3:
					// The decode only checks that a readable image was written. If it returns
					// null, the share dialog is not opened and nothing is shown.
					Bitmap bitmap = BitmapFactory.decodeFile(file_path);
					if (bitmap != null) {
						shareTools = new ShareTools(mContext,file_path,desStr);
						shareTools.createCustomDialog(R.style.CustomDialogNew);
					}
					break;
				// Codes 1 and 2 from getFriendDrinkDetailThread, and the integer returned by
				// pkWithFriend, arrive here unless they match a case above, so they only hide the
				// dialog.
				default:
					break;

				}
			}
		}
	}
	
	/**
	 * 发送异常
	 * @param e
	 * @param index
	 */
	private void sendException(Exception e,int index){
		// Sets what to index and obj to e. Callers also pass a null e just to post a bare code,
		// which is only safe for codes other than 9004.
		Message msg=mHandler.obtainMessage();
		msg.obj=e;
		msg.what=index;
		msg.sendToTarget();
	}
	
	/**
	 * Fetches a friend's drink detail with the fixed type "10003". A bean is posted as message 1
	 * and a null result as message 2.
	 */
	class getFriendDrinkDetailThread extends Thread{ 
		
		private String userId;
		private String friendId;
		private String drinkTime;
		public getFriendDrinkDetailThread(String userId, String friendId,String drinkTime) {
			super();
			this.userId = userId;
			this.friendId = friendId;
			this.drinkTime = drinkTime;
		}


		
		@Override
		public void run() {
			try {
				FriendDetailBean bean  =biz.getFriendDrinkDetail(userId,friendId,drinkTime,"10003");
				if(bean!=null){
					Message msg = new Message();
					msg.what=1;
					msg.obj=bean;
					mHandler.sendMessage(msg);
				}else{
					sendException(null, 2);
				}				 
			}catch (NetworkException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9001)
				.sendToTarget();
			} catch (NetworkTimeoutException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9002)
				.sendToTarget();
			} catch (ServerNotResponseException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				mHandler.obtainMessage(9003)
				.sendToTarget();
			} catch (BusinessException e) {
				LogUtils.e(mContext, e.getMessage(), e);
				sendException(e, 9004);
			} catch (ReLoginException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * Reports both scores to the server with the fixed type "10003" on a worker thread started by
	 * uploadPK.
	 */
	class PKWithFriend extends Thread{
		private  String userId;   //用户id
		private  String userScore; //用户pk分
		private  String friendId; //好友id
		private  String friendScore; //好友pk分
		public PKWithFriend(String userId, String userScore, String friendId,
				String friendScore) {
			super();
			this.userId = userId;
			this.userScore = userScore;
			this.friendId = friendId;
			this.friendScore = friendScore;
		}

		@Override
		public void run() {
			try {
				// The server's integer result is posted as the message code with no obj. Every
				// caught exception is only printed and posts nothing.
				int result=biz.pkWithFriend(userId,userScore,friendId,friendScore,"10003");
				sendException(null, result);
			} catch (BusinessException e) {
				e.printStackTrace();
			} catch (NetworkException e) {
				e.printStackTrace();
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
			} catch (ReLoginException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
