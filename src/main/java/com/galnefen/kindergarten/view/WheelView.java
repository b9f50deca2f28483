/*
 * Shows strings as fixed-height rows in a vertical ScrollView, with offset blank rows above and
 * below so the first and last items can reach the middle. Scrolling selects the row nearest the
 * scroll position, and setSeletion selects a row and then scrolls to it. select recolors the rows
 * and notifies the listener. setOffset must come before setItems, which builds rows from the
 * current offset.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: 上下各 offset 个空行, 中间一行为选中项; 滚动或点击一项即选中
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex;
	private int itemHeight;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// 40 dp per row, e.g. 120 px at density 3.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = list;
		views.removeAllViews();
		// Builds items.size() + 2 * offset rows, and only real items get text and a click handler.
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			if (i >= 0 && i < items.size()) {
				tv.setText(items.get(i));
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setSeletion(index);
					}
				});
			}
			views.addView(tv);
		}
		select(0);
	}

	public void setSeletion(int position) {
		select(position);
		// Posted so the scroll happens after the new rows are laid out.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, selectedIndex * itemHeight);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Exactly 2 * offset + 1 rows tall, e.g. three rows for offset 1.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with 120 px rows, a scroll of 170 gives (170 + 60) / 120 = 1.
		int index = (t + itemHeight / 2) / itemHeight;
		if (index != selectedIndex && index < items.size()) {
			select(index);
		}
	}

	private void select(int index) {
		selectedIndex = index;
		// Item index sits at child index + offset because the first offset rows are padding.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == index + offset ? Color.BLACK : Color.LTGRAY);
		}
		// With no items, select(0) from setItems makes no callback.
		if (onWheelViewListener != null && index < items.size()) {
			onWheelViewListener.onSelected(index, items.get(index));
		}
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}
}
