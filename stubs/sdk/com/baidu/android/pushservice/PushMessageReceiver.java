// Stand-in of the Baidu push SDK's receiver base: turns the broadcasts of the PushManager
// stand-in into onBind / onMessage calls.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom"));
		} else if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
			// requestId is always null here, where the SDK passes the id of the bind request.
			onBind(context, intent.getIntExtra("error", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"), null);
		}
	}
}
