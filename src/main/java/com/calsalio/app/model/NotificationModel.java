/*
 * Immutable drink reminder filled in a single constructor call; nothing can change afterwards, and
 * the weekday mask and time stay in the server's string form.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 喝水提醒
 * remindWeeks: decimal bitmask, 64 = Monday ... 1 = Sunday; remindTime: HHmm unpadded; active "0"/"1"
 */
public class NotificationModel implements Serializable{
	private String remindId;
	private String userId;
	/** 提醒名称 (remindName) */
	private String title;
	/**
	 * Parse to an int and mask to test a day: "65" is 64 + 1, so the reminder covers Monday and
	 * Sunday.
	 */
	private String remindWeeks;
	/**
	 * Because the value is unpadded, 9:05 is "905": take the last two digits as minutes and the
	 * rest as the hour.
	 */
	private String remindTime;
	private String active;

	public NotificationModel(String remindId, String userId, String title,
			String remindWeeks, String remindTime, String active) {
		super();
		this.remindId = remindId;
		this.userId = userId;
		this.title = title;
		this.remindWeeks = remindWeeks;
		this.remindTime = remindTime;
		this.active = active;
	}
	public String getRemindId() { return remindId; }
	public String getUserId() { return userId; }
	public String getTitle() { return title; }
	public String getRemindWeeks() { return remindWeeks; }
	public String getRemindTime() { return remindTime; }
	public String getActive() { return active; }
}
