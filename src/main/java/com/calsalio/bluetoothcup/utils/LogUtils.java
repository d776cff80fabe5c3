package com.calsalio.bluetoothcup.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

public final class LogUtils {

	/**
	 * Static helpers only; never instantiated.
	 */
	private LogUtils() {
	}

	/**
	 * Fully qualified class name, for example com.calsalio.bluetoothcup.utils.LogUtils.
	 */
	public static final String TAG = LogUtils.class.getName();

	public static final String LOG_EXTENSION = ".log";

	/**
	 * Keys are the android.util.Log level constants. A level not put here reads back as null from
	 * SparseArray.get.
	 */
	public static final SparseArray<String> MAP_LOG_LEVELS = new SparseArray<String>();

	// 初始化输出日志级别对应的字符串
	static {
		MAP_LOG_LEVELS.put(Log.VERBOSE, "V");
		MAP_LOG_LEVELS.put(Log.DEBUG, "D");
		MAP_LOG_LEVELS.put(Log.INFO, "I");
		MAP_LOG_LEVELS.put(Log.WARN, "W");
		MAP_LOG_LEVELS.put(Log.ERROR, "E");
	}

	/**
	 * 输出VERBOSE级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strTag
	 *            日志输出的标签
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void v(Context context, String strTag, String strMsg) {
		trace(context, Log.VERBOSE, strTag, strMsg, null);
	}

	/**
	 * 输出VERBOSE级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void v(Context context, String strMsg) {
		// Overloads without a tag pass null for strTag; trace does not read strTag.
		trace(context, Log.VERBOSE, null, strMsg, null);
	}

	/**
	 * 输出DERBUG级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strTag
	 *            日志输出的标签
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void d(Context context, String strTag, String strMsg) {
		trace(context, Log.DEBUG, strTag, strMsg, null);
	}

	/**
	 * 输出DERBUG级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void d(Context context, String strMsg) {
		trace(context, Log.DEBUG, null, strMsg, null);
	}

	/**
	 * 输出INFO级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strTag
	 *            日志输出的标签
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void i(Context context, String strTag, String strMsg) {
		trace(context, Log.INFO, strTag, strMsg, null);
	}

	/**
	 * 输出INFO级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void i(Context context, String strMsg) {
		trace(context, Log.INFO, null, strMsg, null);
	}

	/**
	 * 输出WARN级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strTag
	 *            日志输出的标签
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void w(Context context, String strTag, String strMsg) {
		trace(context, Log.WARN, strTag, strMsg, null);
	}

	/**
	 * 输出WARN级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strMsg
	 *            日志输出信息
	 */
	public static void w(Context context, String strMsg) {
		trace(context, Log.WARN, null, strMsg, null);
	}

	/**
	 * 输出ERROR级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strTag
	 *            日志输出的标签
	 * @param strMsg
	 *            日志输出信息
	 * @param throwable
	 *            异常
	 */
	public static void e(Context context, String strTag, String strMsg,
			Throwable throwable) {
		trace(context, Log.ERROR, strTag, strMsg, throwable);
	}

	/**
	 * 输出ERROR级别的日志信息
	 * 
	 * @param context
	 *            上下文
	 * @param strMsg
	 *            日志输出信息
	 * @param throwable
	 *            异常
	 */
	public static void e(Context context, String strMsg, Throwable throwable) {
		// Context may be null, as CustomHttpClient passes; trace never dereferences it.
		trace(context, Log.ERROR, null, strMsg, throwable);
	}

	/**
	 * 生成调用位置的日志标签（当前不输出日志）
	 * 
	 * @param context
	 *            上下文
	 * @param iLogLevel
	 *            日志级别
	 * @param strTag
	 *            日志输出标签
	 * @param strMsg
	 *            日志输出信息
	 * @param throwable
	 *            异常
	 */
	private static void trace(Context context, int iLogLevel, String strTag,
			String strMsg, Throwable throwable) {
		// The tag is built here but nothing is written to the log, so none of the public methods
		// produce output.
		Thread curThread = Thread.currentThread();
		StringBuffer sbTag = new StringBuffer();

		if (curThread != null) {
			StackTraceElement[] arrayStackTraceElement = curThread
					.getStackTrace();
			// The last element is the outermost frame of the thread's stack, so the tag names that
			// frame rather than the method that called the log function.
			StackTraceElement stackTraceElement = arrayStackTraceElement[arrayStackTraceElement.length - 1];
			if (stackTraceElement != null) {
				String strClassName = stackTraceElement.getClassName();
				String strMethodName = stackTraceElement.getMethodName();
				int iMethodLine = stackTraceElement.getLineNumber();

				sbTag.append("[").append(strClassName).append(".")
						.append(strMethodName).append(" ").append(iMethodLine)
						.append("行").append("]");
			}
		}
	}
}
