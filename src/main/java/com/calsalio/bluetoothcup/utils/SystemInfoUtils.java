/*
 * Builds the app's user agent string once and caches it.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SystemInfoUtils {

	/**
	 * Cached for the whole process, so the first caller's package values are kept.
	 */
	private static String userAgent;

	/** "package/versionName (Android release; model)", the model URL-encoded; built once. */
	public static String getUserAgent(Context context) throws UnsupportedEncodingException {
		if (userAgent == null) {
			String version = "";
			try {
				// If the lookup fails the version stays "", giving "package/ (Android ...)".
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			userAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
					+ URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8") + ")";
		}
		return userAgent;
	}
}
