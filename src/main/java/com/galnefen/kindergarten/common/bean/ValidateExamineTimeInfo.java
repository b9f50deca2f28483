/*
 * Pairs a class ID with an examine time string; unlike UploadPhotoInfo, the class ID here is an
 * int, so it reads 0 until set.
 */
package com.galnefen.kindergarten.common.bean;

public class ValidateExamineTimeInfo extends SuperBean {
	private static final long serialVersionUID = 1L;
	
	private int classID;
	private String examineTime;
	
	public int getClassID() {
		return classID;
	}
	public void setClassID(int classID) {
		this.classID = classID;
	}
	public String getExamineTime() {
		return examineTime;
	}
	public void setExamineTime(String examineTime) {
		this.examineTime = examineTime;
	}
	
	
	
}
