/*
 * Mutable picker entry: an id, a display name and a selected flag that starts false; setTrue and
 * isTrue are that flag's setter and getter.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 接收人选择框里的一项（年级、班级、教师或学生），isTrue 为是否选中。
 */
public class SendTypeInfo {

	private String id;
	private String name;
	private boolean isTrue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTrue() {
		return isTrue;
	}

	public void setTrue(boolean isTrue) {
		this.isTrue = isTrue;
	}
}
