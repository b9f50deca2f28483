/*
 * Mutable holder for one album theme a student already has: id, time, title and type, all kept as
 * strings that are null until set and stored by setters without checks.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 学生已有的相册主题
 */
public class ActivityInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String activityID;
	private String activityTime;
	private String activityTitle;
	private String activityType;

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
}
