/*
 * One ranking row, holding a name, an avatar and an int score; score is the only numeric field
 * among these models, so rows can be sorted by it without parsing.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 排行榜中的一人
 */
public class PersonModel implements Serializable{
	private String userName;
	private String avatar;
	private int score;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }
}
