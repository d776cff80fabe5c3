/*
 * Holds app-wide string constants: the service base URL, key names for stored user and settings
 * values, the name passed to preferences storage, cache directory paths, and the Intent action
 * strings broadcast for each kind of smart device message. Each constant is read directly by other
 * classes, and none of them is computed at call time.
 */
package com.calsalio.bluetoothcup.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

	public static final String URL = "http://203.0.113.10/service";
	/**
	 * Unlike most constants here this field is not final, so any class can reassign it at runtime.
	 */
	public static String EXTRA_ACTION_CALLBACK_HASH_CODE = "ACTION_CALLBACK_HASH_CODE";

    /**
     * Key names used to store and read a record and a cup identifier.
     */
    public static final String recordId ="recordId";
    public static final String cupId ="cupId";

	//flag
	public static final String updateFlag = "updateFlag";
	/**
	 * Flag keys are looked up by name, so renaming a value breaks any data already stored under
	 * the old key.
	 */
	public static final String FriendNotificationFlag = "FriendNotificationFlag";
	public static final String NotificationFlag = "NotificationFlag";
	public static final String CustomVoiceFlag = "CustomVoiceFlag";

	/**
	 * Key spellings such as mySorce and avater must stay exactly as written, because stored data
	 * and any server fields are matched by these strings.
	 */
	public static final String voiceFlag = "voiceFlag";
	public static final String mySorce = "mySorce";
	public static final String friendSorce = "friendSorce";

	public static final String nickName = "nickName";
	public static final String age = "age";
	public static final String sex = "sex";
	public static final String weight = "weight";
	public static final String high = "high";
	public static final String birthday = "birthday";
	public static final String avater = "avater";
	public static final String remindId = "remindId";
	public static final String planWaterNum = "planWaterNum";
	public static final String houseId = "houseId";
	public static final String recommendWaterNum="recommendWaterNum";
	public static final String regTime="regTime";
	public static final String env = "env";

	/**
	 * Name of the preferences store; changing it would hide values saved under the previous name.
	 */
	public static final String SPRES_NAME = "BlueTooth";

	/**
	 * Built by string concatenation, so it is a compile-time constant.
	 */
	public static final String CACHE_DIR_NAME = "" + "blueToothCup" + "_cache";
	/**
	 * Evaluated once when the class loads, from the external storage root; the trailing separator
	 * lets callers append a file name directly.
	 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + File.separator
			+ "BlueToothCup"
			+ File.separator;

	//Wechat
	public static final String WeiXinAppID="YOUR_WEIXIN_APP_ID";

	//智能设备报文的对应Action
	public static String ANDROID_INTENT_ACTION_CUP="android.intent.action.CUP";
	/**
	 * These action strings are static but not final, so receivers and senders only agree while
	 * nothing reassigns them.
	 */
	public static String ANDROID_INTENT_ACTION_CUP_DRINK="android.intent.action.CUP_DRINK";
	public static String ANDROID_INTENT_ACTION_USERMSG="android.intent.action.USERMSG_BROADCAST";
	public static String ANDROID_INTENT_ACTION_THERMOSTART="android.intent.action.THERMOSTART_BROADCAST";
	public static String ANDROID_INTENT_ACTION_FRIDGE="android.intent.action.FRIDGE_BROADCAST";
	public static String ANDROID_INTENT_ACTION_WASHER="android.intent.action.WASHER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AIRCON="android.intent.AIRCON_BROADCAST";
	public static String ANDROID_INTENT_ACTION_FANHEATER="android.intent.action.FANHEATER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_HUMIDIFIER="android.intent.action.HUMIDIFIER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AIRPURIFIER="android.intent.action.AIRPURIFIER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AICALORIFIER="android.intent.action.AICALORIFIER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AROMADIFFUSER="android.intent.action.AROMADIFFUSER_BROADCAST";
	public static String ANDROID_INTENT_ACTION_LED="android.intent.action.LED_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AIFISHBO="android.intent.action.AIFISHBO_BROADCAST";
	public static String ANDROID_INTENT_ACTION_AIFAN="android.intent.action.AIFAN_BROADCAST";
	public static String ANDROID_INTENT_ACTION_SLOWCOOKER="android.intent.action.SLOWCOOKER_BROADCAST";

	public static String ANDROID_ACTION_MESSAGE="CONFIG";


}
