/*
 * Record of one student's morning-check result: student id, result, temperature and remarks, all
 * strings filled through setters; temperature is kept as text, not as a number.
 */
package com.galnefen.kindergarten.common.bean.duty;

import com.galnefen.kindergarten.common.bean.SuperBean;

/**
 * 提交的晨检结果: 学生ID, 结果, 体温信息, 备注
 */
public class CommitExamineInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String studentID;
	private String examineResult;
	private String temperature;
	private String remarks;

	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}

	public void setExamineResult(String examineResult) {
		this.examineResult = examineResult;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
