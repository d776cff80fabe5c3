/*
 * Checked exception that only passes a message and cause to Exception; the fragments log it and
 * show the network-instability string instead of its own message.
 */
package com.calsalio.bluetoothcup.exception;

/**
 * 网络异常类型
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 8088853901338492854L;

	public NetworkException() {
		super();
	}

	public NetworkException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
	}

	public NetworkException(String strDetailMessage, Throwable tThrowable) {
		super(strDetailMessage, tThrowable);
	}
}
