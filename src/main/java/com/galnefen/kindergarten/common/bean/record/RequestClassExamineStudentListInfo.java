/*
 * Holds the parameters for listing a class's students against a check date: an integer class ID, a
 * date string and a flag string, each passed through unchanged by its getter and setter.
 */
package com.galnefen.kindergarten.common.bean.record;

import com.galnefen.kindergarten.common.bean.SuperBean;

public class RequestClassExamineStudentListInfo extends SuperBean {
	private static final long serialVersionUID = 1L;
/*	班级ID*/
	private int classID;
	/*体检时间*/
	private String examinDate;
	/*判断是否有体检记录*/
	private String examinFlag;
	
	public int getClassID() {
		return classID;
	}
	public void setClassID(int classID) {
		this.classID = classID;
	}
	public String getExaminDate() {
		return examinDate;
	}
	public void setExaminDate(String examinDate) {
		this.examinDate = examinDate;
	}
	public String getExaminFlag() {
		return examinFlag;
	}
	public void setExaminFlag(String examinFlag) {
		this.examinFlag = examinFlag;
	}
	
	
}
