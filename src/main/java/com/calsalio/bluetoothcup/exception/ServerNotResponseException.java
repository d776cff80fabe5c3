/*
 * Checked exception that only passes a message and cause to Exception. The fragments map it to the
 * server-not-responding toast, and the drink-reminder list maps JSON parse failures to the same
 * toast.
 */
package com.calsalio.bluetoothcup.exception;

/**
 * 服务器没有响应异常类型
 */
public class ServerNotResponseException extends Exception {
	private static final long serialVersionUID = 7269168911043977443L;

	public ServerNotResponseException() {
		super();
	}

	public ServerNotResponseException(String strDetailMessage) {
		super(strDetailMessage);
	}

	public ServerNotResponseException(Throwable throwable) {
		super(throwable);
	}

	public ServerNotResponseException(String strDetailMessage,
			Throwable tThrowable) {
		super(strDetailMessage, tThrowable);
	}
}
