/*
 * Makes the grid measure at the height of all its rows.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按全部内容撑开高度的 GridView，可放在 ListView 头部或 ScrollView 里
 */
public class DbGridView extends GridView {

	public DbGridView(Context context) {
		super(context);
	}

	public DbGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's two mode
		// bits; AT_MOST with it lets the grid be as tall as its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
