/*
 * Pairs an app main version with a link, both kept as strings, and is Serializable.
 */
package com.calsalio.app.model;

import java.io.Serializable;

public class UpdateModel implements Serializable{
	private String appMainVersion;
	private String linkUrl;
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public UpdateModel() {

	}
	public UpdateModel(String appMainVersion, String linkUrl) {
		super();
		this.appMainVersion = appMainVersion;
		this.linkUrl = linkUrl;
	}
	public String getAppMainVersion() {
		return appMainVersion;
	}
	public void setAppMainVersion(String appMainVersion) {
		this.appMainVersion = appMainVersion;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	/**
	 * Prints both fields.
	 */
	@Override
	public String toString() {
		return "UpdateModel [appMainVersion=" + appMainVersion + ", linkUrl="
				+ linkUrl + "]";
	}
}
