/*
 * Holds one user's drinking entry as strings, plus a boolean selection flag. It is Serializable,
 * so it can be written with Java object serialization.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 喝水model
 */
public class DrinkModel implements Serializable{
	/**
	 * Amounts, counts and the score are kept as text. Any arithmetic needs the caller to parse
	 * them and to handle null or non-numeric values.
	 */
	private String userId;
	private String drinkTime;
	private String planDrinkAmount;
	private String drinkAmount;
	private String drinkTimes;
	private String score;
	private boolean selectedStatus;
	
	/**
	 * The last argument, named flag here, becomes selectedStatus, the only field that is not a
	 * string. The string arguments follow the field order, and since they share a type, swapping
	 * two still compiles.
	 */
	public DrinkModel(String userId, String drinkTime,
			String planDrinkAmount, String drinkAmount, String drinkTimes,
			String score, boolean flag) {
		super();
		this.userId = userId;
		this.drinkTime = drinkTime;
		this.planDrinkAmount = planDrinkAmount;
		this.drinkAmount = drinkAmount;
		this.drinkTimes = drinkTimes;
		this.score = score;
		this.selectedStatus = flag;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDrinkTime() {
		return drinkTime;
	}
	public void setDrinkTime(String drinkTime) {
		this.drinkTime = drinkTime;
	}
	public String getPlanDrinkAmount() {
		return planDrinkAmount;
	}
	public void setPlanDrinkAmount(String planDrinkAmount) {
		this.planDrinkAmount = planDrinkAmount;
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
	public boolean isSelectedStatus() {
		return selectedStatus;
	}
	public void setSelectedStatus(boolean selectedStatus) {
		this.selectedStatus = selectedStatus;
	}
	/**
	 * Lists every field, selectedStatus included, in declaration order.
	 */
	@Override
	public String toString() {
		return "DrinkModel [userId=" + userId + ", drinkTime=" + drinkTime
				+ ", planDrinkAmount=" + planDrinkAmount + ", drinkAmount="
				+ drinkAmount + ", drinkTimes=" + drinkTimes + ", score="
				+ score + ", selectedStatus=" + selectedStatus + "]";
	}
	
	
	
	
}
