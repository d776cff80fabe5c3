/*
 * Shows a bottom-anchored dialog with two buttons that send an image file and a description
 * through WeChat. The constructor registers the app ID with the WeChat SDK and creates a WeiXin
 * helper. On each click, a button checks that WeChat is installed, decodes the file at path, and
 * passes the bitmap and description to the helper: sharePicTofriend for one button,
 * sharePicToFriendCircle for the other.
 */
package com.calsalio.bluetoothcup.customerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.utils.Constants;
import com.calsalio.bluetoothcup.utils.ToastUtils;
import com.calsalio.bluetoothcup.utils.WeiXin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享Dialog工具类
 */
public class ShareTools {

	private Context context;

	private String path;
	private String description;
	/**
	 * Created and registered in the constructor; here it is used only to check whether WeChat is
	 * installed.
	 */
	private IWXAPI api;
	private WeiXin weixin;

	public ShareTools(Context context,String path,String description) {
		this.context = context;
		this.path=path;
		this.description=description;

		api= WXAPIFactory.createWXAPI(context,
				Constants.WeiXinAppID, false);
		api.registerApp(Constants.WeiXinAppID);

		weixin=new WeiXin(context);
	}

	public Dialog createCustomDialog(int style) {

		final Dialog customDialog = new Dialog(context, style);

		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);

		Button shareToFriendBtn = (Button) view.findViewById(R.id.shareToFriendBtn);
		Button shareCircleBtn = (Button) view.findViewById(R.id.shareCircleBtn);
	
		shareToFriendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(api.isWXAppInstalled()){
					// The file is decoded on every click, so the image at path is read when the
					// user taps. If decoding returns null, the click does nothing and no message
					// appears.
					Bitmap bitmap=BitmapFactory.decodeFile(path);
					if (bitmap!=null){
						weixin.sharePicTofriend(bitmap,description);
					}

				}else{
					// Without WeChat installed, a short toast asks the user to install it and
					// nothing is shared.
					ToastUtils.showShort(context, "您还没有安装微信，请您先安装微信~");
				}
			}
		});
		
		shareCircleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(api.isWXAppInstalled()){
					Bitmap bitmap=BitmapFactory.decodeFile(path);
					if (bitmap!=null){
						weixin.sharePicToFriendCircle(bitmap,description);
					}
				}else{
					ToastUtils.showShort(context, "您还没有安装微信，请您先安装微信~");
				}
			}
		});
		
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		localLayoutParams.x = 0;
		localLayoutParams.y = -1000;
		localLayoutParams.gravity = Gravity.BOTTOM;
		view.setMinimumWidth(10000);
		customDialog.onWindowAttributesChanged(localLayoutParams);
		// No view in this dialog dismisses it, and sharing leaves it open; it closes by touching
		// outside it or pressing back.
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setCancelable(true);
		customDialog.setContentView(view);
		
		// The dialog is shown only for an Activity that is not finishing; otherwise it is returned
		// unshown.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing()) {
				customDialog.show();
			}
		}
		return customDialog;
	}

}
