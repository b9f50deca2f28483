/*
 * Wraps one picture path with a selected flag whose setter keeps a shared list in step. Each
 * selected instance is appended to that list, and deselected ones are removed, so the list is the
 * live selection for one album screen.
 */
package com.galnefen.getlocalpicture;

import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

/**  
 * [相册中每张图片的 bean]
 */
public class LocalImageInfo extends SuperBean{

	private static final long serialVersionUID = 1L;

	/** [图片路径] */
	private String path;

	/** [当前图片是被选中的] */
	private boolean isSelect = false;
	
	/** 共享的已选中图片列表 */
	private List<LocalImageInfo> picList;
	
	/**
	 * Every instance needs the shared list, because setSelect writes to it. Passing null throws at
	 * once.
	 */
	public LocalImageInfo(List<LocalImageInfo> picList) {
		if(picList == null)
			throw new NullPointerException("LocalImageInfo 传入了空的 picList");
		this.picList = picList;
	}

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
		// The list does not check for duplicates, so setting true twice adds this twice. Callers
		// check isSelect first or toggle it. remove drops only the first equal entry.
		if(isSelect){
			picList.add(this);
		}else{
			picList.remove(this);
		}
	}

	@Override
	public String toString() {
		return "LocalImageInfo [path=" + path + ", isSelect=" + isSelect + "]";
	}
	
}
