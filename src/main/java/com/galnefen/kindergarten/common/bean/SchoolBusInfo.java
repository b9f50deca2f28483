/*
 * Describes one school bus by ID, photo URL, name, code and description, all strings with plain
 * accessors and a toString that prints each field.
 */
package com.galnefen.kindergarten.common.bean;

public class SchoolBusInfo extends SuperBean{

	private static final long serialVersionUID = 1L;
	
	/**
	 * No defaults: each field stays null until its setter runs.
	 */
	private String busId;
	private String busPhotoUrl;
	private String busName;
	private String busCode;
	private String busDescribe;

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}
    
	
	public String getBusPhotoUrl() {
		return busPhotoUrl;
	}

	public void setBusPhotoUrl(String busPhotoUrl) {
		this.busPhotoUrl = busPhotoUrl;
	}

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public String getBusCode() {
		return busCode;
	}

	public void setBusCode(String busCode) {
		this.busCode = busCode;
	}

	public String getBusDescribe() {
		return busDescribe;
	}

	public void setBusDescribe(String busDescribe) {
		this.busDescribe = busDescribe;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text null, so an unset name shows as
		// busName=null instead of throwing.
		return "SchoolBusInfo [busId=" + busId + ", busPhotoUrl=" + busPhotoUrl
				+ ", busName=" + busName + ", busCode=" + busCode
				+ ", busDescribe=" + busDescribe + "]";
	}
	
	
}
