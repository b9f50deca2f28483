/*
 * Mutable entry for a multi-select dialog; check starts false, so every item is unselected until
 * setCheck(true) is called.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 多选弹出框的一项: ID, 显示文字, 是否选中
 */
public class AllCheckDialogItem {

	private String id;
	private String item;
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
