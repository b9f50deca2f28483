/*
 * Builds one calendar month entirely in code. create makes the view and a weekday header row once;
 * init, which needs that row and so must come after create, clears the view and rebuilds the
 * title, header and one row per week from a MonthDescriptor and lists of MonthCellDescriptor. Each
 * day cell passes taps to the Listener given to create.
 */
package com.galnefen.kindergarten.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 一个月的日历: 标题, 星期行, 每周一行日期格子
 */
public class MonthView extends LinearLayout {

	public interface Listener {
		void handleClick(MonthCellDescriptor cell);
	}

	private Listener listener;
	private LinearLayout weekdays;

	public MonthView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Clones today so the caller's Calendar is not moved, sets the clone to the locale's first
	 * weekday, then formats seven days in a row. Example: with Monday as first day, the names run
	 * Monday to Sunday.
	 */
	public static MonthView create(ViewGroup parent, LayoutInflater inflater, DateFormat weekdayNameFormat,
			Listener listener, Calendar today) {
		MonthView view = new MonthView(parent.getContext());
		view.listener = listener;
		view.weekdays = new LinearLayout(parent.getContext());
		Calendar day = (Calendar) today.clone();
		day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
		for (int c = 0; c < 7; c++) {
			view.weekdays.addView(view.cell(weekdayNameFormat.format(day.getTime())));
			day.add(Calendar.DATE, 1);
		}
		return view;
	}

	public void init(MonthDescriptor month, List<List<MonthCellDescriptor>> cells) {
		// Clearing first lets the same view be filled again for another month without stacking
		// rows; the weekday row is detached here and added back below.
		removeAllViews();
		TextView title = cell(month.getLabel());
		title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(title);
		addView(weekdays);
		for (List<MonthCellDescriptor> week : cells) {
			LinearLayout row = new LinearLayout(getContext());
			for (final MonthCellDescriptor descriptor : week) {
				CalendarCell cell = new CalendarCell(getContext(), null);
				cell.setText(String.valueOf(descriptor.getValue()));
				cell.setText2(descriptor.getValue_2() == null ? "" : descriptor.getValue_2());
				cell.setGravity(Gravity.CENTER);
				cell.setChecked(descriptor.isSelected());
				// Days that spill over from the neighbouring months are disabled.
				cell.setEnabled(descriptor.isCurrentMonth());
				// Today takes precedence: today's cell is red, other current-month days black, and
				// spill-over days light grey.
				cell.setTextColor(descriptor.isToday() ? Color.RED : descriptor.isCurrentMonth() ? Color.BLACK : Color.LTGRAY);
				// Zero width with weight 1 shares each row equally, so seven cells each take a
				// seventh.
				cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the descriptor captured for this cell, so the listener knows
						// which day was tapped.
						listener.handleClick(descriptor);
					}
				});
				row.addView(cell);
			}
			addView(row);
		}
	}

	/**
	 * Shared by the title and the weekday labels: centred text with equal-weight width.
	 */
	private TextView cell(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return view;
	}
}
