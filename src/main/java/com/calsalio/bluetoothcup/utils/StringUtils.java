/*
 * Static string checks, by regular expression or length, and a hex formatter.
 */
package com.calsalio.bluetoothcup.utils;

public class StringUtils {

	/** True for null and "". */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/** Upper-case hex, two digits a byte; "" for null. */
	public static String byteArrayToHexString(byte[] data) {
		return data == null ? "" : TypeConversion.printHexString(data);
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNum(String s) {
		// matches needs the whole string to fit, so 12 digits fail; a null argument throws
		// NullPointerException.
		return s.matches("1\\d{10}");
	}

	public static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Only letters and digits. */
	public static boolean isNumChar(String s) {
		return s.matches("[A-Za-z0-9]+");
	}
}
