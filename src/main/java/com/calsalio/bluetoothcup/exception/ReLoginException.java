/*
 * Checked exception that also carries an int type, set at construction and changeable through
 * setType; the two constants name the values defined here. The drink-reminder fragment shows its
 * message in a toast, while the friends fragment only prints its stack trace.
 */
package com.calsalio.bluetoothcup.exception;

/**
 * 需要重新登录的异常类型
 */
public class ReLoginException extends Exception {
	private static final long serialVersionUID = 756896921449345266L;

	public static final int ACCOUNT_INFO_NOT_FOUND_TYPE = 1;
	public static final int PASSWORD_ERROR_TYPE = 2;

	/**
	 * Holds whatever int the caller passes; nothing limits it to the two constants above.
	 */
	private int mType;

	public ReLoginException(String strDetailMessage, int type) {
		super(strDetailMessage);
		mType = type;
	}

	public ReLoginException(Throwable throwable, int type) {
		super(throwable);
		mType = type;
	}

	public ReLoginException(String strDetailMessage, Throwable tThrowable,
			int type) {
		super(strDetailMessage, tThrowable);
		mType = type;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
}
