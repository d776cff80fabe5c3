/*
 * Registers and cancels reminder broadcasts to AlarmReceiver through AlarmManager. setNotification
 * schedules one daily repeating alarm for a given action and request code. cancelRemind reads a
 * stored weekday bit mask for an id and cancels the PendingIntent of each weekday whose bit is
 * set. Cancelling only finds an alarm when the weekday action string and the numeric id match
 * those used when it was set.
 */
package com.calsalio.bluetoothcup.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.calsalio.bluetoothcup.application.BluetoothCupApplication;
import com.calsalio.bluetoothcup.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmUtils {
	/**
	 * Schedules a daily alarm at mHour:mMinute in GMT+8; AlarmReceiver rings only on the
	 * actionName weekday. The PendingIntent is matched by action
	 * plus request code id, so one id can carry an alarm for each action.
	 */
	public static void setNotification(Context mContext, int id,
			String dateValue, String actionName, int mHour, int mMinute) {
		// The PendingIntent is identified by this action plus request code id; with flags 0, an
		// existing match is reused.
		Intent intent = new Intent(BluetoothCupApplication.getContext(),
				AlarmReceiver.class);
		intent.setAction(actionName);
		PendingIntent sender = PendingIntent.getBroadcast(
				BluetoothCupApplication.getContext(), id, intent, 0);

		// The alarm uses elapsed-realtime time, so the wall-clock target is turned into a delay
		// and added to this base.
		long firstime = SystemClock.elapsedRealtime();
		long systemTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		long selectTime;
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 时区设为GMT+8
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// 设置时间
		calendar.set(Calendar.MINUTE, mMinute);
		// The zone is switched after setting the current instant, so these fields are read as
		// GMT+8 clock time on today's GMT+8 date.
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		selectTime = calendar.getTimeInMillis();

		// 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
		if (systemTime > selectTime) {

			// If it is 09:30 and the target is 08:00, today's target has passed, so it moves to
			// 08:00 tomorrow and the delay is 22.5 hours.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			selectTime = calendar.getTimeInMillis();
		}

		long delay = selectTime - systemTime;

		firstime += delay;
		// 进行闹铃注册，每天重复，接收器只在当天星期响铃
		AlarmManager am;
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Repeats every INTERVAL_DAY; registering the same PendingIntent again replaces the
		// earlier alarm rather than adding one.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
				AlarmManager.INTERVAL_DAY, sender);
	}

	public static void cancelRemind(Context mContext, String id) {
		// The mask is stored as a decimal string under "remindId" followed by the id.
		String remindWeeks = AppPreferencesUtils.getString(mContext, "remindId"
				+ id);
		// An empty or missing value cancels nothing; a non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(remindWeeks)) {
			// 提醒按周存储：bit6为周一 ... bit0为周日
			String remindweek7 = Integer.toBinaryString((Integer
					.valueOf(remindWeeks) & 1));
			String remindweek6 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 1) & 1));
			String remindweek5 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 2) & 1));
			String remindweek4 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 3) & 1));
			String remindweek3 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 4) & 1));
			String remindweek2 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 5) & 1));
			String remindweek1 = Integer.toBinaryString(((Integer
					.valueOf(remindWeeks) >> 6) & 1));
			// For a stored "65" (binary 1000001) only bit 6 and bit 0 are set, so only the monday
			// and sunday alarms are cancelled.
			if (remindweek1.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("monday");
				// The request code is parsed from id, so id must be numeric and equal the int
				// passed to setNotification.
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}

			if (remindweek2.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("tuesday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
			if (remindweek3.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("wednesday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
			if (remindweek4.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("thursday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
			if (remindweek5.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("friday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
			if (remindweek6.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("saturday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}
			if (remindweek7.equals("1")) {
				Intent intent = new Intent(mContext, AlarmReceiver.class);
				intent.setAction("sunday");
				PendingIntent sender = PendingIntent.getBroadcast(mContext,
						Integer.valueOf(id), intent, 0);
				AlarmManager am;
				am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				if (sender != null) {
					am.cancel(sender);
				}
			}

		}

	}
}
