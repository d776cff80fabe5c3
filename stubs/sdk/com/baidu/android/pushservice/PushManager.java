// Stand-in of the Baidu push SDK's PushManager (no push service here). startWork only records the
// api key; bind and deliverMessage (stand-in only, for tests and the start) send what the push
// service would to the app's PushMessageReceiver, declared in the manifest for ACTION_RECEIVE and
// ACTION_MESSAGE.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static Context context;
	private static String apiKey;
	private static boolean started;

	/**
	 * loginType is ignored here, while the SDK uses it to tell whether key is an api key or an
	 * access token.
	 */
	public static void startWork(Context c, int loginType, String key) {
		context = c.getApplicationContext();
		apiKey = key;
		started = true;
	}

	public static void stopWork(Context c) {
		started = false;
	}

	/** Stand-in: the api key of the last startWork; whether work is started. */
	public static String getApiKey() {
		return apiKey;
	}

	public static boolean isStarted() {
		return started;
	}

	/** Stand-in: the bind result onBind gets (appid = the api key); false if work is not started. */
	public static boolean bind(int errorCode, String userId, String channelId) {
		return send(new Intent(ACTION_RECEIVE).putExtra("error", errorCode).putExtra("appid", apiKey)
				.putExtra("userId", userId).putExtra("channelId", channelId));
	}

	/** Stand-in: a pushed message for onMessage; false if work is not started. */
	public static boolean deliverMessage(String message, String customContent) {
		return send(new Intent(ACTION_MESSAGE).putExtra("message", message).putExtra("custom", customContent));
	}

	private static boolean send(Intent intent) {
		if (!started) {
			return false;
		}
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
		return true;
	}
}
