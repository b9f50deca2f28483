/*
 * Mutable pair of a student id and name, both strings that stay null until their setters are
 * called.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 学生(编号、姓名)
 */
public class StudentInfo {

	private String studentID;
	private String studentName;

	public String getStudentID() {
		return studentID;
	}

	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}
