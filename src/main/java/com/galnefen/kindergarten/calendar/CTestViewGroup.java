/*
 * Plain FrameLayout with only a Context constructor, so it is created in code rather than inflated
 * from XML.
 */
package com.galnefen.kindergarten.calendar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 月视图的父容器
 */
public class CTestViewGroup extends FrameLayout {

	public CTestViewGroup(Context context) {
		super(context);
	}
}
