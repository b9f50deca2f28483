/*
 * Holds a list of class strings, an integer role type and a message string, each with plain
 * accessors, plus a toString that prints all three.
 */
package com.galnefen.kindergarten.common.bean;

import java.util.List;

public class SendMsgPermissioin extends SuperBean {

	private List<String> classInfo;
	private int roleType;

	/**
	 * Returns the stored list itself, not a copy, so any change the caller makes also shows up
	 * here.
	 */
	public List<String> getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(List<String> classInfo) {
		this.classInfo = classInfo;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
	private String m_strMessage;

	public String getM_strMessage() {
		return m_strMessage;
	}

	public void setM_strMessage(String m_strMessage) {
		this.m_strMessage = m_strMessage;
	}
	@Override
	public String toString() {
		return "SendMsgPermissioin [classInfo=" + classInfo + ", roleType="
				+ roleType + ", m_strMessage=" + m_strMessage + "]";
	}

}
