/*
 * Mutable grid item for one photo: an id, a display url, an original url stored only through its
 * setter, and two flags, selected and visibility, that both start false.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 相册里的一张照片及其选中状态
 */
public class PhotoGridItemInfo extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String id;
	private String url;
	private String orgUrl;
	private boolean selected;
	private boolean visibility;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isVisibility() {
		return visibility;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}
}
