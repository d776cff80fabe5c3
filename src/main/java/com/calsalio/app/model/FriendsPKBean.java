/*
 * One PK record against a friend: the friend's name and avatar, both sides' scores, the time and
 * who started it, all kept as strings.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * PK记录 (pkType "1": the user started it)
 */
public class FriendsPKBean implements Serializable{
	private String friendId;
	private String friendName;
	private String friendAvatar;
	/**
	 * Both scores are strings, so parse them to numbers before comparing: as text "9" sorts after
	 * "10".
	 */
	private String friendScore;
	private String pkTime;
	private String userScore;
	/**
	 * Compare with "1".equals(pkType), since the value is a string and may be null; any other
	 * value means the user did not start it.
	 */
	private String pkType;

	public void setFriendId(String friendId) { this.friendId = friendId; }
	public String getFriendName() { return friendName; }
	public void setFriendName(String friendName) { this.friendName = friendName; }
	public String getFriendAvatar() { return friendAvatar; }
	public void setFriendAvatar(String friendAvatar) { this.friendAvatar = friendAvatar; }
	public String getFriendScore() { return friendScore; }
	public void setFriendScore(String friendScore) { this.friendScore = friendScore; }
	public String getPkTime() { return pkTime; }
	public void setPkTime(String pkTime) { this.pkTime = pkTime; }
	public String getUserScore() { return userScore; }
	public void setUserScore(String userScore) { this.userScore = userScore; }
	public String getPkType() { return pkType; }
	public void setPkType(String pkType) { this.pkType = pkType; }
}
