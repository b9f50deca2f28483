/*
 * Holder for one class in a photo upload and the list of chosen student entries, filled only
 * through setters.
 */
package com.galnefen.kindergarten.common.bean;

import java.util.List;

/**
 * 上传照片的一个班级及所选学生
 */
public class PhotoUploadInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String classId;
	private List<String> stuts;

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setStuts(List<String> stuts) {
		this.stuts = stuts;
	}
}
