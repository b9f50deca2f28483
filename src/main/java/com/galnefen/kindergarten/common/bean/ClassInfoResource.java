/*
 * Bundles what one class entry needs for display: a background bitmap, a resource bitmap, a text
 * label, that label's visibility and color, and a class ID. All are set at construction and can be
 * replaced later through setters.
 */
package com.galnefen.kindergarten.common.bean;

import android.graphics.Bitmap;

public class ClassInfoResource extends SuperBean {

	private static final long serialVersionUID = 1L;
	private Bitmap mBackgroundBit;
	private Bitmap mResBit;
	private String mText;
	/**
	 * Read with getTextVisiable but written with setVisiable, so a search for one accessor name
	 * will not find the other.
	 */
	private int mTxtVisiable;
	private int textColor;
	private int classID;
	
	
	public int getClassID() {
		return classID;
	}
	public void setClassID(int classID) {
		this.classID = classID;
	}
	/**
	 * Keeps the passed Bitmap references rather than copies, so the caller and this object share
	 * the same bitmaps; no argument is checked for null.
	 */
	public ClassInfoResource(Bitmap backgroundBit, Bitmap mResBit,
			String text, int visiable , int textcolor ,int classID) {
		super();
		this.mBackgroundBit = backgroundBit;
		this.mResBit = mResBit;
		this.mText = text;
		this.mTxtVisiable = visiable ;
		this.textColor = textcolor ;
		this.classID = classID;
	}

	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public Bitmap getmResBit() {
		return mResBit;
	}

	public void setmResBit(Bitmap mResBit) {
		this.mResBit = mResBit;
	}

	public int getTextVisiable() {
		return mTxtVisiable;
	}
	public void setVisiable(int visiable) {
		this.mTxtVisiable = visiable;
	}
	public Bitmap getBackgroundBit() {
		return mBackgroundBit;
	}
	public void setBackgroundBit(Bitmap bit) {
		this.mBackgroundBit = bit;
	}
	public String getmText() {
		return mText;
	}
	public void setmText(String mText) {
		this.mText = mText;
	}
	
}
