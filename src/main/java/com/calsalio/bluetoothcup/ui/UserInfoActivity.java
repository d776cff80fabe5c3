/*
 * Edits the signed-in user's profile. Stored values are loaded from preferences into text views,
 * and each one can be changed through a picker dialog or a nickname screen; a new avatar can also
 * be picked or shot and then cropped. On OK, a pending avatar is uploaded first by one worker
 * thread, and its success message starts the profile-submit thread; with no pending avatar, the
 * submit thread starts directly. Both threads report through sendException to mHandler, which was
 * created on the main thread. The text views are the shared state: the submit thread reads them
 * back to build the request parameters.
 */
package com.calsalio.bluetoothcup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.app.db.model.UserInfo;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.biz.ImageBiz;
import com.calsalio.bluetoothcup.biz.UserInfoBiz;
import com.calsalio.bluetoothcup.customerdialog.AgeTools;
import com.calsalio.bluetoothcup.customerdialog.DialogItem;
import com.calsalio.bluetoothcup.customerdialog.HighTools;
import com.calsalio.bluetoothcup.customerdialog.PhotoTools;
import com.calsalio.bluetoothcup.customerdialog.SexTools;
import com.calsalio.bluetoothcup.customerdialog.WeightTools;
import com.calsalio.bluetoothcup.exception.BusinessException;
import com.calsalio.bluetoothcup.exception.NetworkException;
import com.calsalio.bluetoothcup.exception.NetworkTimeoutException;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.exception.ServerNotResponseException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.ImageUtils;
import com.calsalio.bluetoothcup.utils.NetworkHelper;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;
import com.calsalio.bluetoothcup.widget.CustomProgressDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	//个人信息修改
	protected CustomProgressDialog mShowDialog;
	/**
	 * Current year, read in the GMT+8 zone. The submit thread subtracts the displayed age from it
	 * to get a birth year.
	 */
	private int year;
	private String yearStr;
	private AgeTools ageTools;
	private SexTools sexTools;
	private HighTools highTools;
	private WeightTools weightTools;
	/**
	 * Entries for the avatar source dialog. They are cleared and rebuilt on every avatar tap so
	 * they never pile up.
	 */
	ArrayList<DialogItem> mItems = new ArrayList<DialogItem>();
	private Context mContext;
	private CircleRemoteImageView userIv;
	private ImageView backIv;
	private Button OKBtn;
	private RelativeLayout nickNameRe,highRe,weightRe,ageRe,sexRe;
	private TextView nickNameTv,highTv,weightTv,ageTv,sexTv;
	private UserInfo userInfo;
	/******
	 * 修改资料
	 ******/
	private UserInfoBiz mUserInfoBiz;
	/**
	 * Request parameters for the profile update. The list is cleared at the start of each submit.
	 */
	private ArrayList<NameValuePair> mlistNameValuePairs;
	/**
	 * Non-null means a cropped avatar is waiting to be uploaded. Only setPicToView assigns it, and
	 * the OK button checks it to decide whether the upload runs first.
	 */
	private InputStream mAvatarInputStream;

	// 用户头像本地存储路径
	private static final String SDcard_path = Environment
			.getExternalStorageDirectory() + "/bluetoothCup/";
	/**
	 * The camera writes its picture to SDcard_path plus this name, and request code 2 reads the
	 * same file back for cropping.
	 */
	private String fileName = "userPhoto.jpg";
	private ImageBiz mImageBiz;
	/**
	 * Choice lists, filled once by initSource and passed to the picker dialogs.
	 */
	private ArrayList<String> sexlist = new ArrayList<String>();
	private ArrayList<String> agelist = new ArrayList<String>();
	private ArrayList<String> highlist = new ArrayList<String>();
	private ArrayList<String> weightlist = new ArrayList<String>();
	private int age;
    private String nickName="";
	private String high="";
	private String weight="";
	private String birthday;
	/**
	 * "1" is shown as 男 and any other non-empty value as 女. The submit thread recomputes it from
	 * the displayed text.
	 */
	private String sexFlag="1";
	private String avater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// Runs before any picker can open, and only here, so the lists are filled exactly once.
		initSource();
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		Time time=new Time("GMT+8");
		time.setToNow();
		year=time.year;
		mContext = this;
		mUserInfoBiz = new UserInfoBiz(this);
		mImageBiz=new ImageBiz(this);
		mlistNameValuePairs=new ArrayList<NameValuePair>();
		backIv = (ImageView) findViewById(R.id.backIv);
		userIv = (CircleRemoteImageView) findViewById(R.id.userIv);
		nickNameRe = (RelativeLayout) findViewById(R.id.nickNameRe);
		highRe = (RelativeLayout) findViewById(R.id.highRe);
		weightRe = (RelativeLayout) findViewById(R.id.weightRe);
		ageRe = (RelativeLayout) findViewById(R.id.ageRe);
		sexRe = (RelativeLayout) findViewById(R.id.sexRe);
		nickNameTv = (TextView) findViewById(R.id.nickNameTv);
		highTv = (TextView) findViewById(R.id.highTv);
		weightTv = (TextView) findViewById(R.id.weightTv);
		ageTv = (TextView) findViewById(R.id.ageTv);
		sexTv = (TextView) findViewById(R.id.sexTv);
		OKBtn = (Button) findViewById(R.id.OKBtn);

		backIv.setOnClickListener(this);
		userIv.setOnClickListener(this);
		nickNameRe.setOnClickListener(this);
		highRe.setOnClickListener(this);
		weightRe.setOnClickListener(this);
		ageRe.setOnClickListener(this);
		sexRe.setOnClickListener(this);
		OKBtn.setOnClickListener(this);
		// Cached profile values. A string field that is empty keeps the layout's default text, but
		// age is always written.
		nickName= AppPreferencesUtils.getString(mContext,"nickName");
		high= AppPreferencesUtils.getString(mContext,"high");
		weight= AppPreferencesUtils.getString(mContext,"weight");
		birthday= AppPreferencesUtils.getString(mContext,"birthday");
		sexFlag= AppPreferencesUtils.getString(mContext,"sex");
		avater= AppPreferencesUtils.getString(mContext,"avater");
		age= AppPreferencesUtils.getInt(mContext,"age");
		if (!TextUtils.isEmpty(avater)){
			userIv.setImageUrl(avater);
		}
		if (!TextUtils.isEmpty(nickName)){
			nickNameTv.setText(nickName);
		}
		if (!TextUtils.isEmpty(high)){
			highTv.setText(high);
		}
		if (!TextUtils.isEmpty(weight)){
			weightTv.setText(weight);
		}
		ageTv.setText(age+"");

		// Only "1" maps to 男. Any other stored value shows 女, and an empty value leaves the view
		// unchanged.
		if (!TextUtils.isEmpty(sexFlag)){
			if (sexFlag.equals("1")){
				sexTv.setText("男");
			}else {
				sexTv.setText("女");
			}
		}
	}
	private void initSource() {
		sexlist.add("男");
		sexlist.add("女");
		// Upper bounds are exclusive: ages run 5–100 (96 entries), heights 100–220 and weights
		// 10–180.
		for(int i=5;i<101;i++){
			agelist.add(""+i);
		}
		for(int i=100;i<221;i++){
			highlist.add(""+i);
		}
		for(int i=10;i<181;i++){
			weightlist.add(""+i);
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.OKBtn:
			// The network is checked before the progress dialog appears. If an avatar is pending,
			// handler case 1 later chains the submit thread, so the profile is sent after the
			// image.
			if (NetworkHelper.isNetworkAvailable(mContext)){
				showDialog();
				if(mAvatarInputStream != null){
					new UploadAvatarThread().start();
				}else{
					new setUserInfoThread().start();
				}
			}else {
				ToastUtils.showShort(mContext,"当前网络不可用，请检查您的网络！");
			}

			break;
		case R.id.userIv:
			createUserPhoto();
			break;
		case R.id.nickNameRe:
			// Request code 4. The reply is read from the "nickname" extra, which is a different
			// key from the "nickName" sent here.
			Intent intent=new Intent(this,NickNameActivity.class);
			intent.putExtra("nickName",nickNameTv.getText().toString().trim());
			startActivityForResult(intent,4);
			break;
		case R.id.sexRe:
			// Each tool is built fresh per tap, from its value list and the TextView it writes the
			// chosen value into.
			sexTools=new SexTools(sexlist,this,sexTv);
			sexTools.createCustomDialog(R.style.CustomDialogNew);
			break;
		case R.id.ageRe:
			ageTools=new AgeTools(agelist,this,ageTv);
			ageTools.createCustomDialog(R.style.CustomDialogNew);
			break;
		case R.id.highRe:
			highTools=new HighTools(highlist,this,highTv);
			highTools.createCustomDialog(R.style.CustomDialogNew);
			break;
		case R.id.weightRe:
			weightTools=new WeightTools(weightlist,this,weightTv);
			weightTools.createCustomDialog(R.style.CustomDialogNew);
			break;
		default:
			break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 1 is a gallery pick, sent to cropping; 2 is a camera shot, whose saved
		// file is sent to cropping; 3 is the crop result, turned into the pending avatar; 4 is the
		// nickname screen.
		switch (requestCode) {
		case 1:
			if (data != null) {
				ImageUtils.startPicCut(UserInfoActivity.this, data.getData());
			}
			break;
		case 2:
			File temp = new File(SDcard_path + fileName);
			// The camera was given EXTRA_OUTPUT, so the image is in the file. This branch requires
			// both that the file exists and that no data intent came back.
			if (temp.exists() && data == null) {
				ImageUtils.startPicCut(UserInfoActivity.this,
						Uri.fromFile(temp));
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
			case 4:
				if (data!=null){
					String nickname=data.getStringExtra("nickname");
					nickNameTv.setText(nickname);
				}
				break;
		default:
			break;
		}
	}
	/**
	 * Two dialog entries: the album starts request 1 and the camera starts request 2. Both results
	 * come back to onActivityResult.
	 */
	private void createUserPhoto() {
		mItems.clear();
		mItems.add(new DialogItem(R.string.album,
				R.layout.custom_dialog_special) {
			@Override
			public void onClick() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		});

		mItems.add(new DialogItem(R.string.camera,
				R.layout.custom_dialog_normal) {
			@Override
			public void onClick() {
				String sDStateString = Environment.getExternalStorageState();
				// The camera path runs only with mounted external storage, and it creates the
				// folder first so the camera can write into it.
				if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					File dir = new File(SDcard_path);
					if (!dir.exists())
						dir.mkdirs();
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(SDcard_path, fileName)));
					startActivityForResult(getImageByCamera, 2);
				} else
					Toast.makeText(UserInfoActivity.this, "请插入SD卡",
							Toast.LENGTH_LONG).show();
			}
		});
		PhotoTools.createCustomDialog(this, mItems, R.style.CustomDialogNew);
	}
	@SuppressLint("NewApi")
	private void setPicToView(Intent picData) {
		Bundle bundle = picData.getExtras();
		if (bundle != null) {
			Bitmap photo = (Bitmap) bundle.getParcelable("data");
			userIv.setImageBitmap(photo);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			mAvatarInputStream=new ByteArrayInputStream(baos.toByteArray());
		}

	}

	/**
	 * Runs on the main thread and hides the progress dialog before every case. Codes: 1 means the
	 * avatar was uploaded, so the submit starts and the dialog is shown again; 2 means the profile
	 * was saved and refreshed, so result 1 is set and the screen closes; 3 means the save worked
	 * but the refresh failed; 9000–9004 are exception kinds. Any other value is a server result
	 * code passed through, and unlisted ones only hide the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideDialog();
			switch (msg.what) {
			case 2:
				ToastUtils.showShort(mContext, "修改资料成功！");
				Intent intent = new Intent();
				setResult(1,intent);
				finish();
				break;
			case 3:
				ToastUtils.showShort(mContext, "修改资料失败，请稍后重试！");
				break;

			case 1001:
				Toast.makeText(mContext, "手机号或者邮箱未注册", Toast.LENGTH_LONG).show();
				break;
			case 1700:
				Toast.makeText(mContext, "图片类型不正确", Toast.LENGTH_LONG).show();
				break;
			// 头像上传成功后继续提交资料
			case 1:
				ToastUtils.showShort(mContext, "头像上传成功！");
				if (NetworkHelper.isNetworkAvailable(mContext)) {
					showDialog();
					new setUserInfoThread().start();
				} else {
					ToastUtils.showShort(mContext, "当前网络不可用，请检查您的网络！");
				}
				break;
			case -1000:
				Toast.makeText(mContext, "提交失败请重试！", Toast.LENGTH_LONG).show();
				break;
			case 9000: {
				Toast.makeText(mContext, "异常" + msg.obj, Toast.LENGTH_LONG)
						.show();
				break;
			}
			case 9001:
				ToastUtils.showShort(mContext,
						getString(R.string.network_instability));
				break;
			case 9002:
				ToastUtils.showShort(mContext,
						getString(R.string.network_timeout));
				break;
			// 服务器断链的提示
			case 9003:
				ToastUtils.showShort(mContext,
						getString(R.string.server_not_response));
				break;
			case 9004:
				// Only the BusinessException catches send 9004, so msg.obj is an Exception here.
				ToastUtils.showShort(mContext, ((Exception) msg.obj).getMessage());
				break;
			default:
				break;
			}
		}

	};
	/**
	 * 发送异常提示
	 * @param e
	 * @param what
	 */
	private void sendException(Exception e, int what) {
		// Message.obtain takes a pooled message. obj is null when a plain result code is sent.
		Message msg=Message.obtain();
		msg.obj=e;
		msg.what=what;
		mHandler.sendMessage(msg);
	}
	/**
	 * 上传头像
	 *
	 */
	class UploadAvatarThread extends Thread {
		@Override
		public void run() {
			try {
				// A result of 0 becomes code 1, which chains the profile submit. Any other result
				// is forwarded unchanged, so the handler can show the matching toast.
				int result=mImageBiz.uploadAvatarDS(AppPreferencesUtils.getLastLoginUserId(mContext), mAvatarInputStream,"10003");
				if(result==0){
					sendException(null, 1);
				}else{
					sendException(null, result);
				}

			} catch (ReLoginException e) {
				e.printStackTrace();
				sendException(e, 9000);
			} catch (NetworkException e) {
				e.printStackTrace();
				sendException(e, 9001);
			} catch (NetworkTimeoutException e) {
				e.printStackTrace();
				sendException(e, 9002);
			} catch (BusinessException e) {
				e.printStackTrace();
				sendException(e, 9004);
			} catch (ServerNotResponseException e) {
				e.printStackTrace();
				sendException(e, 9003);
			}
		}
	}
	/**
	 * 修改用户资料
	 */
	class setUserInfoThread extends Thread {
		@Override
		public void run() {

			try {
				// Sex is taken from the displayed text: 男 gives "1", and anything else gives "2".
				if (sexTv.getText().toString().equals("男")){
					sexFlag="1";
				}else {
					sexFlag="2";
				}

				mlistNameValuePairs.clear();
				mlistNameValuePairs.add(new BasicNameValuePair("userId",AppPreferencesUtils.getString(mContext,"last_login_user_id")));
				mlistNameValuePairs.add(new BasicNameValuePair("userName",nickNameTv.getText().toString()));
				mlistNameValuePairs.add(new BasicNameValuePair("sex",sexFlag));
                mlistNameValuePairs.add(new BasicNameValuePair("height",highTv.getText().toString()));
				// Weight is sent as the displayed number times 1000, so 60 becomes "60000".
				mlistNameValuePairs.add(new BasicNameValuePair("weight",String.valueOf(Integer.valueOf(weightTv.getText().toString())*1000)));
				// Birthday is fixed to January 1st of the current year minus the displayed age, so
				// an age of 30 gives January 1st thirty years back.
				int yearInt=year-Integer.valueOf( ageTv.getText().toString().trim());
				yearStr=yearInt+"-01-01";
				mlistNameValuePairs.add(new BasicNameValuePair("birthday",yearStr));

				// Success needs the update and then a fresh getUserInfo to both return 0 before
				// code 2 is sent. A failed refresh sends 3.
				int result = mUserInfoBiz.modifyUserInfo(mlistNameValuePairs,"10003");
				if (result == 0) {
					int infoResult=mUserInfoBiz.getUserInfo(AppPreferencesUtils.getLastLoginUserId(mContext), "10003");
					if (infoResult == 0) {
						sendException(null, 2);
					} else {
						sendException(null, 3);
					}
				} else {
					// A non-zero update result is forwarded as the message code, like in the
					// upload thread.
					sendException(null, result);
				}

			} catch (ReLoginException e) {
				sendException(e, 9000);
			} catch (BusinessException e) {
				sendException(e,9004);
			} catch (NetworkException e) {
				sendException(e,9001);
			} catch (NetworkTimeoutException e) {
				sendException(e,9002);
			} catch (ServerNotResponseException e) {
				sendException(e,9003);
			}
		}
	}
}
