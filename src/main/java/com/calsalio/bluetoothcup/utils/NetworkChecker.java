/*
 * Delegates to NetworkHelper, giving true only while an active network is connected.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;

public class NetworkChecker {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkHelper.isNetworkAvailable(context);
	}
}
