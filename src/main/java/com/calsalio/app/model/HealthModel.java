/*
 * Holds one user's test result as strings: test time, drink amount, drink count and score. It is
 * Serializable.
 */
package com.calsalio.app.model;

import java.io.Serializable;

public class HealthModel implements Serializable{
	private String userId;
	private String testTime;
	private String drinkAmount;
	private String drinkTimes;
	private String score;
	
	/**
	 * Leaves every field null; values are then filled in one by one through the setters.
	 */
	public HealthModel()
	{
		
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTestTime() {
		return testTime;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public String getDrinkAmount() {
		return drinkAmount;
	}
	public void setDrinkAmount(String drinkAmount) {
		this.drinkAmount = drinkAmount;
	}
	public String getDrinkTimes() {
		return drinkTimes;
	}
	public void setDrinkTimes(String drinkTimes) {
		this.drinkTimes = drinkTimes;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * Sets all five fields at once in declaration order. Since every argument is a string, mixing
	 * up two of them still compiles.
	 */
	public HealthModel(String userId, String testTime, String drinkAmount,
			String drinkTimes, String score) {
		super();
		this.userId = userId;
		this.testTime = testTime;
		this.drinkAmount = drinkAmount;
		this.drinkTimes = drinkTimes;
		this.score = score;
	}
	/**
	 * Lists all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "HealthModel [userId=" + userId + ", testTime=" + testTime
				+ ", drinkAmount=" + drinkAmount + ", drinkTimes=" + drinkTimes
				+ ", score=" + score + "]";
	}
}
