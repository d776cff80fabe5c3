/*
 * Generic reply wrapper; Gson can fill data as T only when it is given the full parameterized
 * type.
 */
package com.calsalio.app.model;

/**
 * 接口返回的外壳 {code, msg, data}，由Gson填充
 */
public class RetModel<T> {
	private int code;
	private String msg;
	private T data;
}
