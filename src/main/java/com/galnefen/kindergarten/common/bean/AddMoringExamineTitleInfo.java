/*
 * Holder for a morning-check header: the class id as an int and the user id as a string, filled
 * only through setters.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 晨检标题信息: 班级ID, 用户
 */
public class AddMoringExamineTitleInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private int classID;
	private String userID;

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
