/*
 * Checked exception with no fields of its own. Each of its four constructors passes the message
 * and cause straight to Exception, and the fragments show its message in a toast.
 */
package com.calsalio.bluetoothcup.exception;

/**
 * 业务逻辑异常类型
 */
public class BusinessException extends Exception {
	private static final long serialVersionUID = 5912157353098152340L;

	public BusinessException() {
		super();
	}

	public BusinessException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public BusinessException(Throwable throwable) {
		super(throwable);
	}

	public BusinessException(String strDetailMessage, Throwable tThrowable) {
		super(strDetailMessage, tThrowable);
	}
}
