/*
 * Checked exception that only passes a message and cause to Exception; when a list load throws it,
 * the fragments log it and show the timeout string resource.
 */
package com.calsalio.bluetoothcup.exception;

/**
 * 网络超时异常
 */
public class NetworkTimeoutException extends Exception {
	private static final long serialVersionUID = -3778214725103592938L;

	public NetworkTimeoutException() {
		super();
	}

	public NetworkTimeoutException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public NetworkTimeoutException(Throwable throwable) {
		super(throwable);
	}

	public NetworkTimeoutException(String strDetailMessage, Throwable tThrowable) {
		super(strDetailMessage, tThrowable);
	}
}
