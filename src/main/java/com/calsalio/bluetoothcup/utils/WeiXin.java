/*
 * Each instance registers the app id with the WeChat SDK once, in its constructor. sharePic then
 * builds an image message with a reduced thumbnail and sends it to the chosen scene, chat or
 * moments.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Shares an image through WeChat, to a chat or to moments. Same app id as ShareTools.
 */
public class WeiXin {

	private static final String APP_ID = Constants.WeiXinAppID;
	private IWXAPI api;

	public WeiXin(Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public void sharePicTofriend(Bitmap bmp, String description) {
		sharePic(bmp, description, SendMessageToWX.Req.WXSceneSession);
	}

	public void sharePicToFriendCircle(Bitmap bmp, String description) {
		sharePic(bmp, description, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sharePic(Bitmap bmp, String description, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		msg.description = description;
		// WeChat refuses large thumbnails: at most 150 px on the long side.
		float scale = 150f / Math.max(bmp.getWidth(), bmp.getHeight());
		msg.setThumbImage(Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
				Math.max(1, (int) (bmp.getHeight() * scale)), true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp makes each transaction string distinct between calls.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
