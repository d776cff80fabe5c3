/*
 * Answers only about the currently active network, so if another network is the active one, a
 * connected Wi-Fi or mobile network reads as unavailable.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as absent, so all three checks use
		// the same meaning of connected.
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return active(context) != null;
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileAvailable(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
