/*
 * Groups push registration identifiers: an Android user ID, channel ID, app ID and tag, plus a
 * separate cloud ID. Each is a plain string with a getter and setter and no validation.
 */
package com.galnefen.kindergarten.common.bean;

public class PushIdInfo {
	private String androidUserid;
	private String androidChannelid;
	private String androidAppid;
	private String androidTag;
	
	/**
	 * Kept apart from the android-prefixed values; nothing in this class links it to them.
	 */
	private String cloudId;
	
	public String getAndroidUserid() {
		return androidUserid;
	}
	public void setAndroidUserid(String androidUserid) {
		this.androidUserid = androidUserid;
	}
	public String getAndroidChannelid() {
		return androidChannelid;
	}
	public void setAndroidChannelid(String androidChannelid) {
		this.androidChannelid = androidChannelid;
	}
	public String getAndroidAppid() {
		return androidAppid;
	}
	public void setAndroidAppid(String androidAppid) {
		this.androidAppid = androidAppid;
	}
	public String getAndroidTag() {
		return androidTag;
	}
	public void setAndroidTag(String androidTag) {
		this.androidTag = androidTag;
	}
	public String getCloudId() {
		return cloudId;
	}
	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}
	
}
