/*
 * Pairs a cup found by a Bluetooth scan with the name and owner the server holds for its address,
 * and keeps the scanned BluetoothDevice with it so the record and the device object travel
 * together.
 */
package com.calsalio.app.model;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的水杯及服务器上该mac的信息 (mac: lower case, no colons)
 */
public class CupInfoModel {
	private String cupId;
	private String cupName;
	private String cupUserName;
	private String mac;
	private BluetoothDevice bDevice;

	public void setCupId(String cupId) { this.cupId = cupId; }
	public void setCupName(String cupName) { this.cupName = cupName; }
	public String getCupUserName() { return cupUserName; }
	public void setCupUserName(String cupUserName) { this.cupUserName = cupUserName; }
	public String getMac() { return mac; }
	public void setMac(String mac) { this.mac = mac; }
	public BluetoothDevice getbDevice() { return bDevice; }
	public void setbDevice(BluetoothDevice bDevice) { this.bDevice = bDevice; }
}
