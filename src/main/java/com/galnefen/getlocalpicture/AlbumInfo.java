/*
 * Serializable carrier for one folder of pictures: the folder's last path segment and its file
 * paths. AlbumActivity builds it and passes it to LocalPicActivity as the "info" extra.
 */
package com.galnefen.getlocalpicture;

import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

/**
 * [相册信息 bean]
 */
class AlbumInfo extends SuperBean {
	private static final long serialVersionUID = 1L;
	/**
	 * [业务逻辑,这里是相册名称]
	 */
	private String albumName;

	/**
	 * [业务逻辑,这里是相册下面的图片list]
	 */
	private List<String> albumValue;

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

	@Override
	public String toString() {
		return "albumInfo [albumName=" + albumName + ", albumValue=" + albumValue + "]";
	}
}
