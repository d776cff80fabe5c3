/*
 * Handles push-service callbacks: a successful bind's ids are saved to preferences and sent to the
 * server on a background thread, and each message is routed by the type field of its custom
 * content.
 */
package com.calsalio.baidupush;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.calsalio.bluetoothcup.ui.DrinkWater;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;

import org.json.JSONObject;

/**
 * 百度推送接收: on bind keeps the push ids (read again at logout to unbind) and registers them
 * with the server. A message names its kind in the custom content: {"type":"remind"}, a friend's
 * drink reminder, opens DrinkWater; {"type":"friend"}, a friend request, raises NotificationFlag.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(final Context context, int errorCode, String appid, final String userId,
			final String channelId, String requestId) {
		// A failed bind stores and sends nothing, so any earlier ids stay in preferences.
		if (errorCode != 0) {
			return;
		}
		AppPreferencesUtils.putString(context, "push_deviceid", userId);
		AppPreferencesUtils.putString(context, "push_channelid", channelId);
		final String uid = AppPreferencesUtils.getLastLoginUserId(context);
		// The server call is network work, so it runs on a new thread; a failure is only printed,
		// and nothing here retries it.
		new Thread() {
			public void run() {
				try {
					// deviceType 3: Android
					new BaiduPushBiz(context).baiduPushBindInfo(uid, userId, channelId, "3", "10003");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String type;
		try {
			// Null, empty or non-JSON content throws and the message is ignored; a missing type
			// gives "", which matches neither branch.
			type = new JSONObject(customContentString).optString("type");
		} catch (Exception e) {
			return;
		}
		if ("remind".equals(type)) {
			// A receiver's context is not an Activity, so NEW_TASK is needed to start one.
			context.startActivity(new Intent(context, DrinkWater.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("friend".equals(type)) {
			// Only the flag is raised; the message text is not kept.
			AppPreferencesUtils.putBoolean(context, "NotificationFlag", true);
		}
	}
}
