/*
 * Serializable record of a cup bound to the user's account, so it can be stored or passed whole;
 * every field, including bind time and the type ids, stays the string the server sent.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 绑定的水杯
 */
public class DeviceModel implements Serializable{
	private String deviceId;
	private String deviceTypeId;
	private String deviceSubtypeId;
	private String bindTime;
	private String mac;
	private String cupName;

	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public void setDeviceTypeId(String deviceTypeId) { this.deviceTypeId = deviceTypeId; }
	public void setDeviceSubtypeId(String deviceSubtypeId) { this.deviceSubtypeId = deviceSubtypeId; }
	public void setBindTime(String bindTime) { this.bindTime = bindTime; }
	public String getMac() { return mac; }
	public void setMac(String mac) { this.mac = mac; }
	public String getCupName() { return cupName; }
	public void setCupName(String cupName) { this.cupName = cupName; }
	/**
	 * toString prints every field, including those without a getter, so logging an instance is how
	 * the type ids and bind time can be seen.
	 */
	@Override
	public String toString() {
		return "DeviceModel [deviceId=" + deviceId + ", deviceTypeId=" + deviceTypeId
				+ ", deviceSubtypeId=" + deviceSubtypeId + ", bindTime=" + bindTime
				+ ", mac=" + mac + ", cupName=" + cupName + "]";
	}
}
