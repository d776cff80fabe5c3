/*
 * Thin static wrappers over one private SharedPreferences file. Every write uses commit, so the
 * value is on disk when the call returns and a later read from any context sees it. Each getter
 * chooses its own default for absent keys.
 */
package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, file Constants.SPRES_NAME. An absent key reads as null, 0 or true.
 */
public class AppPreferencesUtils {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(Constants.SPRES_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks the calling thread until the file is written, and its success flag is
		// discarded.
		sp(context).edit().putString(key, value).commit();
	}

	// True when absent: updateFlag and threadFlag are only ever written false.
	public static boolean getBoolean(Context context, String key) {
		return sp(context).getBoolean(key, true);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		// An absent key and a stored 0 read the same.
		return sp(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static void removeKey(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	public static void clear(Context context) {
		// Removes every key in the file, the login id included.
		sp(context).edit().clear().commit();
	}

	/** The logged-in user's id, null when logged out. */
	public static String getLastLoginUserId(Context context) {
		return getString(context, "last_login_user_id");
	}
}
