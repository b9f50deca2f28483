/*
 * Mutable record for one notice, used for received and sent lists alike and passed between screens
 * in Intents, which its Serializable form allows. Which identifier matters depends on the list: id
 * for received notices, iid for sent ones.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;

/**
 * 一条通知：收到的（notification 表，id 为通知号）或已发的（notifysasbeensent 表，iid 为行号）。type 0 未读，1 已读。
 */
public class Notification implements Serializable {

	/**
	 * String key that SystemNotifyListViewAdapter uses to track selection and hands to
	 * NotificationDao when marking notices read.
	 */
	private String id;
	private int iid;
	private String notifyId;
	private String userid;
	private String title;
	private String message;
	private String mtime;
	private String sender;
	/**
	 * Defaults to 0, so a notice built without setType counts as unread in the adapter's totals
	 * and icons.
	 */
	private int type;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIid() {
		return iid;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	public String getNotifyId() {
		return notifyId;
	}

	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
