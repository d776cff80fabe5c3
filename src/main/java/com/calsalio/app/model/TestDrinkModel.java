/*
 * Carries the result of one drink test, including the share of users it beat, with all five values
 * as strings. The only constructor needs every value, and the setters can change them later.
 */
package com.calsalio.app.model;

import java.io.Serializable;

public class TestDrinkModel implements Serializable{
	/**
	 * 测试时间
	 */
	private String testTime;
	/**
	 * 喝水次数
	 */
	private String drinkTimes;
	/**
	 * 喝水总量
	 */
	private String drinkAmount;
	/**
	 * 得分
	 */
	private String score;
	/**
	 * 击败全网用户的百分比
	 */
	private String beat;
	/**
	 * Arguments run testTime, drinkTimes, drinkAmount, score, beat. All are strings, so swapping
	 * two compiles without error, and callers must keep this order.
	 */
	public TestDrinkModel(String testTime, String drinkTimes,
			String drinkAmount, String score, String beat) {
		super();
		this.testTime = testTime;
		this.drinkTimes = drinkTimes;
		this.drinkAmount = drinkAmount;
		this.score = score;
		this.beat = beat;
	}
	public String getBeat() {
		return beat;
	}
	public void setBeat(String beat) {
		this.beat = beat;
	}
	public String getTestTime() {
		return testTime;
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}
	public String getDrinkTimes() {
		return drinkTimes;
	}
	public void setDrinkTimes(String drinkTimes) {
		this.drinkTimes = drinkTimes;
	}
	public String getDrinkAmount() {
		return drinkAmount;
	}
	public void setDrinkAmount(String drinkAmount) {
		this.drinkAmount = drinkAmount;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	/**
	 * Lists all five fields in declaration order.
	 */
	@Override
	public String toString() {
		return "TestDrinkModel [testTime=" + testTime + ", drinkTimes="
				+ drinkTimes + ", drinkAmount=" + drinkAmount + ", score="
				+ score + ", beat=" + beat + "]";
	}
}
