/*
 * Immutable class record, set once in the constructor and read through getters; being Serializable
 * with a fixed serialVersionUID lets it travel in Intents or Bundles.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;

/**
 * 班级信息: 班级ID, 班级名称, 所属年级
 */
public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String classID;
	private String className;
	private String classType;

	public ClassInfo(String classID, String className, String classType) {
		this.classID = classID;
		this.className = className;
		this.classType = classType;
	}

	public String getClassID() {
		return classID;
	}

	public String getClassName() {
		return className;
	}

	public String getClassType() {
		return classType;
	}
}
