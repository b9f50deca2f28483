/*
 * Holds one student's identifiers, display name, class id and a checked flag, with plain getters
 * and setters and no validation.
 */
package com.galnefen.selectewigdet;

public class StudentInfo {
	
	private String studentId;
	private String studentName;
	private String classId;
	private boolean  isCheck;
	private String stuGuid;
	/**
	 * Arguments arrive as id, guid, name, check flag, class id, which differs from the field
	 * order, so callers must keep guid second and name third.
	 */
	public StudentInfo(String studentId,String guid, String studentName,
			boolean isCheck,String classid) {
		super();
		this.studentId = studentId;
		this.studentName = studentName;
		this.classId = classid;
		this.isCheck = isCheck;
		this.stuGuid = guid;
	}
	
	
	/**
	 * Without a flag argument, isCheck keeps Java's default of false.
	 */
	public StudentInfo(String studentId,String guid, String studentName,
			String classid) {
		super();
		this.studentId = studentId;
		this.studentName = studentName;
		this.classId = classid;
		this.stuGuid = guid;
	}


	public String getStuGuid() {
		return stuGuid;
	}


	public void setStuGuid(String stuGuid) {
		this.stuGuid = stuGuid;
	}


	public String getClassId() {
		return classId;
	}


	public void setClassId(String classId) {
		this.classId = classId;
	}


	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}


	/**
	 * The text covers id, name, class id and the flag; stuGuid is left out.
	 */
	@Override
	public String toString() {
		return "StudentInfo [studentId=" + studentId + ", studentName="
				+ studentName + ", classId=" + classId + ", isCheck=" + isCheck
				+ "]";
	}
	
	
	
	
}
