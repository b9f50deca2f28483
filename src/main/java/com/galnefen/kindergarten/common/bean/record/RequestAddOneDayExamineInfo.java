/*
 * Carries one health-check entry for a single student as three strings (student ID, check item and
 * value), with plain getters and setters and no validation or conversion.
 */
package com.galnefen.kindergarten.common.bean.record;

import com.galnefen.kindergarten.common.bean.SuperBean;

public class RequestAddOneDayExamineInfo extends SuperBean {
	private static final long serialVersionUID = 1L;
//	学生ID
	private String studentID;
//	体检项
	private String examineItem;
//	体检值
	private String examineValue;;
	public String getStudentID() {
		return studentID;
	}
	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}
	public String getExamineItem() {
		return examineItem;
	}
	public void setExamineItem(String examineItem) {
		this.examineItem = examineItem;
	}
	public String getExamineValue() {
		return examineValue;
	}
	public void setExamineValue(String examineValue) {
		this.examineValue = examineValue;
	}
	
}
