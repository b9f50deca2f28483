/*
 * Holds one activity photo's URL and its description text, with plain getters and setters that
 * store whatever they are given, null included.
 */
package com.galnefen.kindergarten.common.bean;

public class ActivityPhotoUrlInfo extends SuperBean{
	private static final long serialVersionUID = 1L;
	
	private String photoUrl;
	private String photoDescribe;
	public String getPhotoDescribe() {
		return photoDescribe;
	}
	public void setPhotoDescribe(String photoDescribe) {
		this.photoDescribe = photoDescribe;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

}
