/*
 * Mutable container for one outgoing notice: the sending mode as both id and name, receivers as
 * delimited id and name strings, title, body, validity date and image paths, each with a plain
 * getter and setter.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 要发送的通知：发送方式、接收人（以 ; 或 , 分隔的 id 与姓名）、标题、内容、有效期和已上传图片的路径。
 */
public class SendMSGInfo {

	/**
	 * Numeric sending mode; 0 until set.
	 */
	private int sendTypeId;
	private String sendTypeName;
	private String receiverIds;
	private String receiverNames;
	private String strTitle;
	private String strMessage;
	private String strDate;
	/**
	 * All image paths are held in one string rather than a list.
	 */
	private String strImgPaths;

	public int getSendTypeId() {
		return sendTypeId;
	}

	public void setSendTypeId(int sendTypeId) {
		this.sendTypeId = sendTypeId;
	}

	public String getSendTypeName() {
		return sendTypeName;
	}

	public void setSendTypeName(String sendTypeName) {
		this.sendTypeName = sendTypeName;
	}

	public String getReceiverIds() {
		return receiverIds;
	}

	public void setReceiverIds(String receiverIds) {
		this.receiverIds = receiverIds;
	}

	public String getReceiverNames() {
		return receiverNames;
	}

	public void setReceiverNames(String receiverNames) {
		this.receiverNames = receiverNames;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getStrMessage() {
		return strMessage;
	}

	public void setStrMessage(String strMessage) {
		this.strMessage = strMessage;
	}

	public String getStrDate() {
		return strDate;
	}

	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}

	public String getStrImgPaths() {
		return strImgPaths;
	}

	public void setStrImgPaths(String strImgPaths) {
		this.strImgPaths = strImgPaths;
	}
}
