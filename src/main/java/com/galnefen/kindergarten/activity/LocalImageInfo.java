package com.galnefen.kindergarten.activity;

import com.galnefen.kindergarten.common.bean.SuperBean;

/**
 * [相册中每张图片的 bean]：路径和是否选中
 */
class LocalImageInfo extends SuperBean {

	private static final long serialVersionUID = 1L;

	/** [图片路径] */
	private String path;

	/** [当前图片是被选中的] */
	private boolean isSelect = false;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
