/*
 * Describes an upload job: one server URL and one or more local paths, with a position field that
 * is set from outside. The array constructor keeps the given array itself, so later changes to it
 * show through `getLocalUrl` and `getCount`.
 */
package com.galnefen.kindergarten.common.bean;

import java.io.Serializable;

public class FileUploadTaskInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String netURL;
	
	private String[] localUrls;
	
	/**
	 * Starts at -1, below any valid index for `getLocalUrl`.
	 */
	private int currentPos = -1;

	public FileUploadTaskInfo(String netUrl,String localUrl){
		this.netURL = netUrl;
		localUrls = new String[]{localUrl};
	}
	
	public FileUploadTaskInfo(String netUrl,String[] localUrls){
		this.netURL = netUrl;
		this.localUrls = localUrls;
	}
	
	public String getNetURL() {
		return netURL;
	}
	
	public String getLocalUrl(int pos){
		return localUrls[pos];
	}
	
	public int getCurrentPos() {
		return currentPos;
	}
	

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
	}
	
	public int getCount(){
		return localUrls.length;
	}
	
	public void setNetURL(String netURL) {
		this.netURL = netURL;
	}
}
