/*
 * One calendar cell: a centered TextView showing the day number that also keeps its year, month
 * index, day and grid position. It carries two flags the grid reads, whether the date is in the
 * displayed month and whether it is selected.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

public class DateView extends TextView{
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mPosition;
	private boolean mIsCurrentMonthDate = true;
	private int mSelected = 0;
	
	public DateView(Context context,int position,int year,int month,int day) {
		super(context);
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		this.mPosition = position;
		setGravity(Gravity.CENTER);
		setText(String.valueOf(day));
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
	}
	public boolean isCurrentMonthDate()
	{
		return mIsCurrentMonthDate;
	}
	public void setIsCurrentMonthDate(boolean isCurrentMonthDate)
	{
		this.mIsCurrentMonthDate = isCurrentMonthDate;
	}
	/**
	 * Selection is stored as a Boolean view tag and also as the view's selected state, so the tag
	 * must hold nothing else. A missing tag reads as false.
	 */
	public boolean isDateViewSelected()
	{
		return getTag()==null? false:(Boolean)getTag();
	}
	public void setDateViewSelected(boolean flag)
	{
		super.setSelected(flag);
		setTag(flag);
	}
	public int getYear() 
	{
		return mYear;
	}
	public int getMonth() 
	{
		return mMonth;
	}
	public int getDay() 
	{
		return mDay;
	}
	public int getPosition() {
		return mPosition;
	}
	@Override
	public String toString()
	{
		return getChnDate();
	}
	/**
	 * Month is a Calendar.MONTH index, hence + 1: month 0 and day 9 give "year-1-9".
	 */
	public String getChnDate()
	{
		return mYear+"-"+(mMonth+1)+"-"+mDay;
	}
}
