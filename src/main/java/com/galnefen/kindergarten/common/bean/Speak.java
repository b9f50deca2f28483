/*
 * Immutable post: id, text, date and file list are fixed by the constructor; getFileList returns
 * the same list instance that was passed in, so changes made to it show through.
 */
package com.galnefen.kindergarten.common.bean;

import java.util.List;

/**
 * 朋友圈的一条说说
 */
public class Speak {

	private String talkId;
	private String talkContent;
	private String takeDate;
	private List<String> fileList;

	public Speak(String talkId, String talkContent, String takeDate, List<String> fileList) {
		this.talkId = talkId;
		this.talkContent = talkContent;
		this.takeDate = takeDate;
		this.fileList = fileList;
	}

	public String getTalkId() {
		return talkId;
	}

	public String getTalkContent() {
		return talkContent;
	}

	public String getTakeDate() {
		return takeDate;
	}

	public List<String> getFileList() {
		return fileList;
	}
}
