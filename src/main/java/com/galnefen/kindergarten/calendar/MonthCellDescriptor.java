/*
 * Immutable description of one day cell. MonthView reads it to set the cell's number, second text
 * line, checked, enabled and colour state, and hands the same object to its listener when the cell
 * is tapped.
 */
package com.galnefen.kindergarten.calendar;

import java.util.Date;

/**
 * 日历中的一天: 日期, 是否本月, 可选, 选中, 今天, 日, 附加文字
 */
public class MonthCellDescriptor {

	private final Date date;
	private final boolean currentMonth;
	private final boolean selectable;
	private final boolean selected;
	private final boolean today;
	/**
	 * Day number, shown as the cell's main text.
	 */
	private final int value;
	/**
	 * Optional extra text for the cell; MonthView shows an empty string when it is null.
	 */
	private final String value_2;

	public MonthCellDescriptor(Date date, boolean currentMonth, boolean selectable, boolean selected,
			boolean today, int value, String value_2) {
		this.date = date;
		this.currentMonth = currentMonth;
		this.selectable = selectable;
		this.selected = selected;
		this.today = today;
		this.value = value;
		this.value_2 = value_2;
	}

	public Date getDate() {
		return date;
	}

	public boolean isCurrentMonth() {
		return currentMonth;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isToday() {
		return today;
	}

	public int getValue() {
		return value;
	}

	public String getValue_2() {
		return value_2;
	}
}
