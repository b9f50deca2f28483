/*
 * Plain mutable holder for one album entry; each field has a getter and a setter that store and
 * return the value unchanged, with no checks and no defaults beyond null and zero.
 */
package com.galnefen.kindergarten.common.bean;

/**
 * 相册(活动主题): 编号、类型、封面、时间、标题、照片数
 */
public class Action extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String photuri;
	private String time;
	private String title;
	/**
	 * Photo count; 0 until set.
	 */
	private int size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoturi() {
		return photuri;
	}

	public void setPhoturi(String photuri) {
		this.photuri = photuri;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
