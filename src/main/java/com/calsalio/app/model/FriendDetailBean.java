/*
 * Adds a display name and avatar to DrinkModel; the no-argument constructor passes null for six
 * parent values and false for the last, so drink data starts empty.
 */
package com.calsalio.app.model;

/**
 * 好友（或自己）当天的喝水情况
 */
public class FriendDetailBean extends DrinkModel{
	private String userName;
	private String userAvatar;

	public FriendDetailBean() {
		super(null, null, null, null, null, null, false);
	}
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserAvatar() { return userAvatar; }
	public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
}
