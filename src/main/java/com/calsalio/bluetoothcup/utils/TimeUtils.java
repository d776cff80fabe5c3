/*
 * Formats and parses day and date-time strings, mostly in UTC, plus the byte forms that the cup
 * frames use. Each call creates its own SimpleDateFormat, because that class is not thread-safe,
 * so these methods can run on any thread.
 */
package com.calsalio.bluetoothcup.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Days are "yyyy-MM-dd" and times "yyyy-MM-dd HH:mm:ss", in UTC unless the name says user zone.
 */
public class TimeUtils {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final String DAY = "yyyy-MM-dd";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern, TimeZone zone) {
		// Locale.US keeps ASCII digits and fixed text whatever the device locale is.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(zone);
		return f;
	}

	/** Current UTC time for the cup frame header, 6 bytes: year - 2000, month, day, hour, minute, second. */
	public static byte[] getUtcTimeByte() {
		Calendar c = Calendar.getInstance(UTC);
		// Calendar.MONTH counts from 0, so 1 is added to give 1 through 12.
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
	}

	/** The device zone's offset from UTC now, in whole hours. */
	public static int getTimeZone() {
		// Integer division truncates toward zero: +5:30 gives 5 and -3:30 gives -3. Daylight
		// saving in effect at the current moment is included.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
	}

	public static byte getByteTimeZone() {
		return (byte) getTimeZone();
	}

	public static String getCurUtcDateString() {
		return format(DAY, UTC).format(new Date());
	}

	/** The day after date; a date that does not parse throws IllegalArgumentException. */
	public static String getNextDate(String date) {
		SimpleDateFormat f = format(DAY, UTC);
		try {
			// Adding a fixed 86,400,000 ms is exact because UTC has no daylight shifts; lenient
			// parsing rolls an out-of-range day into the next month first.
			return f.format(new Date(f.parse(date).getTime() + 86400000L));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date);
		}
	}

	public static String getCurUtcDateTimeString() {
		return format(TIME, UTC).format(new Date());
	}

	public static String getCurUserZoneDateTimeString() {
		return format(TIME, TimeZone.getDefault()).format(new Date());
	}

	/** A UTC time from the server, shown in the device zone. */
	public static String getUserZoneDateTimeString(String utcDateTime) throws ParseException {
		// A string that does not match the pattern throws ParseException to the caller.
		return format(TIME, TimeZone.getDefault()).format(format(TIME, UTC).parse(utcDateTime));
	}
}
