/*
 * Holds one image folder for AlbumActivity: its display name, the image paths it contains, and
 * pickSize, the number of those paths in the current selection. AlbumActivity passes it to
 * LocalPicActivity as an intent extra.
 */
package com.galnefen.kindergarten.activity;

import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

class AlbumInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String albumName;
	private List<String> albumValue;
	private int pickSize;
	
	public String getAlbumName() {
		return albumName;
	}
	
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	
	public List<String> getAlbumValue() {
		return albumValue;
	}
	
	public void setAlbumValue(List<String> albumValue) {
		this.albumValue = albumValue;
	}

	public int getPickSize() {
		return pickSize;
	}

	public void setPickSize(int pickSize) {
		this.pickSize = pickSize;
	}
	
}
