/*
 * Plain data holder for one class: an id, a display name, its student list and an enable flag,
 * each with a getter and setter and no checks.
 */
package com.galnefen.selectewigdet;

import java.util.List;

/**
 * 抽屉里的一个班级：班级名、班里的学生，以及整班勾选框是否可用。
 */
public class ClassInfo {

	private String classId;
	private String className;
	/**
	 * Null until set; the list passed in is kept as it is, not copied.
	 */
	private List<StudentInfo> studentList;
	/**
	 * False until setEnable is called.
	 */
	private boolean enable;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<StudentInfo> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<StudentInfo> studentList) {
		this.studentList = studentList;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
