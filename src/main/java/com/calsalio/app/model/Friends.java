/*
 * One person as it appears in the friend list, a user search or a friend request, with the
 * relationship to the current user carried as a string code in status.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 好友 / 搜索结果 / 好友请求
 * status: 0 none, 1 I asked, 2 they asked me, 3 (4) friends
 */
public class Friends implements Serializable{
	private String userId;
	private String userName;
	/** 备注名 */
	private String friendName;
	private String avatar;
	private String phone;
	private String email;
	private String sex;
	private String birthday;
	private String height;
	private String weight;
	private String city;
	private String address;
	/**
	 * Compare by string, for example "3".equals(status); per the class note both "3" and "4" mean
	 * friends, so a friendship check has to accept either value.
	 */
	private String status;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * The remark is separate from userName and can be null or empty, so a display that prefers it
	 * needs userName to fall back on.
	 */
	public String getFriendName() { return friendName; }
	public void setFriendName(String friendName) { this.friendName = friendName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	/**
	 * The fields from sex to address have setters only; they are kept and serialized with the
	 * object, but nothing in this class returns them.
	 */
	public void setSex(String sex) { this.sex = sex; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public void setHeight(String height) { this.height = height; }
	public void setWeight(String weight) { this.weight = weight; }
	public void setCity(String city) { this.city = city; }
	public void setAddress(String address) { this.address = address; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
