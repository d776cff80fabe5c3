/*
 * One entry of the friend-reminder history: the friend on the other side, their avatar, the time
 * and the direction, all kept as the server's strings.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 提醒好友喝水记录 (remindType "1": sent by the user)
 */
public class FriendsNotyBean implements Serializable{
	private String friendId;
	private String friendName;
	private String friendAvatar;
	private String remindTime;
	/**
	 * Test with "1".equals(remindType) so a null value is handled; any other value, null included,
	 * is not a reminder the user sent.
	 */
	private String remindType;

	public void setFriendId(String friendId) { this.friendId = friendId; }
	public String getFriendName() { return friendName; }
	public void setFriendName(String friendName) { this.friendName = friendName; }
	public String getFriendAvatar() { return friendAvatar; }
	public void setFriendAvatar(String friendAvatar) { this.friendAvatar = friendAvatar; }
	public String getRemindTime() { return remindTime; }
	public void setRemindTime(String remindTime) { this.remindTime = remindTime; }
	public String getRemindType() { return remindType; }
	public void setRemindType(String remindType) { this.remindType = remindType; }
}
