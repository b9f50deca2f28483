/*
 * Shows one month as a fixed 6-by-7 grid of DateView cells and lets the user pick either one day
 * or one whole row, depending on the DateSelectType given at construction. setDateViews asks
 * CalendarBuilderUtil for the month's cells and wraps each one in a new DateView. It marks leading
 * and trailing cells as outside the month and preselects the cell or row that matches today. The
 * inner adapter hands those same cell objects back to the grid, so selection lives on the cells
 * themselves and every change must be followed by notifyDataSetChanged to repaint. Each pick posts
 * a DatePickEvent on the default EventBus, and getSelectedDate reads the selected cells back as
 * strings.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.enumeration.DateSelectType;
import com.galnefen.kindergarten.event.DatePickEvent;
import com.galnefen.util.CalendarBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This class represents datas for every day of a month.<br>
 * You can select a day or a week. You will get the datas in form of
 * "yyyy-M-d".
 */
public class DateGridView extends GridView
{
	/**
	 * Cells are indexed [row][column], and adapter position p maps to [p / 7][p % 7], so the grid
	 * has 42 items.
	 */
	private DateView mDateViews[][] = new DateView[6][7];
	/**
	 * Holds the one-based row of the last tapped cell, or the value given to setSelectedWeek;
	 * setDateViews does not reset it.
	 */
	private int mSelectedWeek;
	private int mYear;
	private int mMonth;
	private DateGridViewAdapter mAdapter;
	private Context mContext;
	private DateSelectType mSelectType = DateSelectType.DAY;
	public DateGridView(Context context, DateSelectType dateSelectType,
			int year, int month)
	{
		super(context);
		mContext = context;
		mSelectType = dateSelectType;
		setNumColumns(7);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		this.mYear = year;
		this.mMonth = month;
		mAdapter = new DateGridViewAdapter();
		setAdapter(mAdapter);
		setDateViews();
		// add listener
		OnItemClickListener listener = new OnItemClickListener()
		{
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id)
			{
				// Position 16, for example, gives row 2 and column 2, so mSelectedWeek becomes 3.
				// This happens in both modes, even for cells outside the month.
				int row = position / 7;
				mSelectedWeek = row + 1;
				int col = position % 7;
				// In DAY mode, taps on cells outside the month are ignored. A tap on a selected
				// day clears it, and any other tap selects the tapped day.
				if (mSelectType == DateSelectType.DAY)
				{
					if (mDateViews[row][col].isCurrentMonthDate())
					{
						if (mDateViews[row][col].isDateViewSelected())
						{// if be selected,cancel selection
							mDateViews[row][col].setDateViewSelected(false);
						}
						else
						{
							// In DAY mode, calculateSelected clears only the first selected cell
							// in row-major order before the tapped cell is selected.
							calculateSelected();// only single choice
							mDateViews[row][col].setDateViewSelected(true);
						}
						EventBus.getDefault().post(new DatePickEvent());
					}
				}
				else if (mSelectType == DateSelectType.WEEK)
				{
					// In WEEK mode, tapping any cell of a selected row clears every selection.
					// Otherwise all seven cells of the tapped row are selected, including cells
					// outside the month.
					if (mDateViews[row][col].isDateViewSelected())
					{// if be selected,cancel selection
						calculateSelected();
					}
					else
					{
						clearSelected();// only single choice
						for (int i = 0; i < mDateViews[row].length; i++)
						{
							mDateViews[row][i].setDateViewSelected(true);
						}
					}
					EventBus.getDefault().post(new DatePickEvent());
				}
				// The cells are the adapter's own views, so the grid must redraw for the new
				// backgrounds to appear.
				mAdapter.notifyDataSetChanged();
			}
		};
		setOnItemClickListener(listener);
	}
	/**
	 * 返回所选的那一周为这一个月中的第几周
	 */
	public int getSelectedWeek()
	{
		return mSelectedWeek;
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A huge AT_MOST height lets the grid measure all six rows at full height instead of
		// scrolling. The shift keeps the size within the bits MeasureSpec leaves beside the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	/**
	 * Selects the cells of the displayed month whose Calendar.WEEK_OF_MONTH equals week and clears
	 * all others. That number follows the default locale's first-day-of-week rules, while a tap
	 * stores row + 1.
	 */
	public void setSelectedWeek(int week)
	{
		mSelectedWeek = week;
		// One Calendar is reused for every cell; only year, month and day are overwritten before
		// WEEK_OF_MONTH is read.
		Calendar newCalendar = Calendar.getInstance();
		for (int i = 0; i < mDateViews.length; i++)
		{
			for (int j = 0; j < mDateViews[i].length; j++)
			{
				newCalendar.set(Calendar.YEAR, mDateViews[i][j].getYear());
				newCalendar.set(Calendar.MONTH, mDateViews[i][j].getMonth());
				newCalendar.set(Calendar.DAY_OF_MONTH, mDateViews[i][j]
						.getDay());
				int mWeek = newCalendar.get(Calendar.WEEK_OF_MONTH);
				if (mDateViews[i][j].isCurrentMonthDate()
						&& (week == mWeek))
				{
					mDateViews[i][j].setDateViewSelected(true);
				}
				else
				{
					mDateViews[i][j].setDateViewSelected(false);
				}
			}
		}
		mAdapter.notifyDataSetChanged();

	}
	/**
	 * Replaces all cells from mYear and mMonth, so any earlier selection is dropped, and
	 * preselects today's day or row. Callers must notify the adapter afterwards, as
	 * setYearAndMonth does.
	 */
	public void setDateViews()
	{
		Calendar[][] calendars = CalendarBuilderUtil.buildGregorian(mYear,
				mMonth);
		int count = 0;
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Both values come from today's date, not the displayed month, so another month in DAY
		// mode preselects the cell with today's day number. currentWeek is made zero-based to
		// compare with row indexes.
		int currentWeek = calendar.get(Calendar.WEEK_OF_MONTH) - 1;
		boolean passedDay27 = false;
		for (int i = 0; i < calendars.length; i++)
		{
			for (int j = 0; j < calendars[i].length; j++)
			{
				mDateViews[i][j] = new DateView(mContext, count,
						calendars[i][j].get(Calendar.YEAR),
						calendars[i][j].get(Calendar.MONTH),
						calendars[i][j].get(Calendar.DAY_OF_MONTH));
				count++;
				// Cells default to being in the current month, so only the exceptions are marked.
				// Positions below the firstDayOfWeek value count as the previous month.
				if (mDateViews[i][j].getPosition() < CalendarBuilderUtil
						.firstDayOfWeek(mYear, mMonth))
				// 在本月第一天之前的日期
				{
					mDateViews[i][j].setIsCurrentMonthDate(false);
				}
				else
				{
					// 出现大于27号的日期后，之后小于27号的日期视为下个月的日期
					if (!passedDay27)
					{
						// In a 30-day month the run 28, 29, 30, 1, 2 sets the flag at 28 and marks
						// 1 and 2 as outside. The flag never turns off, and previous-month cells
						// never reach this branch, so their high day numbers do not set it.
						if (mDateViews[i][j].getDay() > 27)
						{
							passedDay27 = true;
						}
						else
						{
							passedDay27 = false;
						}
					}
					if (passedDay27)
					{
						if (mDateViews[i][j].getDay() < 27)
						{
							mDateViews[i][j].setIsCurrentMonthDate(false);
						}
					}
				}
				if (mDateViews[i][j].isCurrentMonthDate())
				{
					if (mSelectType == DateSelectType.DAY)
					{
						// If today's day number is missing from the month, such as 31 in a 30-day
						// month, no cell is selected.
						mDateViews[i][j].setDateViewSelected(calendars[i][j]
								.get(Calendar.DAY_OF_MONTH) == day);
					}
					else
					{
						// Position / 7 is the row index; cells in today's row that lie outside the
						// month stay unselected.
						int selectWeek = mDateViews[i][j].getPosition() / 7;
						if (selectWeek == currentWeek)
						{
							mDateViews[i][j].setDateViewSelected(true);
						}
					}
				}
			}
		}
	}
	/**
	 * Runs the pair through CalendarBuilderUtil.computeYearAndMonth and takes entries 0 and 1 of
	 * the result as the new year and month.
	 */
	public void setYearAndMonth(int year, int month)
	{
		int[] yearAndMonths = CalendarBuilderUtil.computeYearAndMonth(year,
				month);
		mYear = yearAndMonths[0];
		mMonth = yearAndMonths[1];
		setDateViews();
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * In DAY mode, clears only the first selected cell in row-major order; in WEEK mode, clears
	 * every selected cell, like clearSelected.
	 */
	private void calculateSelected()
	{
		boolean isContinue = true;
		if (mSelectType == DateSelectType.DAY)
		{
			for (int i = 0; i < mDateViews.length; i++)
			{
				if (!isContinue)
				{
					break;
				}
				for (int j = 0; j < mDateViews[i].length; j++)
				{
					if (mDateViews[i][j].isDateViewSelected())
					{
						mDateViews[i][j].setDateViewSelected(false);
						isContinue = false;
						break;
					}
				}
			}
		}
		else
		{
			for (int i = 0; i < mDateViews.length; i++)
			{
				for (int j = 0; j < mDateViews[i].length; j++)
				{
					if (mDateViews[i][j].isDateViewSelected())
					{
						mDateViews[i][j].setDateViewSelected(false);
					}
				}
			}
		}
	}
	/**
	 * Does not repaint; the caller must call notifyDataSetChanged.
	 */
	public void clearSelected()
	{
		for (int i = 0; i < mDateViews.length; i++)
		{
			for (int j = 0; j < mDateViews[i].length; j++)
			{
				if (mDateViews[i][j].isDateViewSelected())
				{
					mDateViews[i][j].setDateViewSelected(false);
				}
			}
		}
	}
	/**
	 * Serves the stored DateView objects directly and ignores convertView, so each position shows
	 * the same cell object until setDateViews replaces it.
	 */
	private class DateGridViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mDateViews.length * 7;
		}
		@Override
		public Object getItem(int position)
		{
			return mDateViews[position / 7][position % 7];
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			DateView dateView = (DateView) getItem(position);
			// Colors and backgrounds are reapplied on every bind. A selected cell gets the
			// selected background whether or not it is in the month.
			if (dateView.isCurrentMonthDate())
			{
				dateView.setTextColor(getResources().getColor(
						R.color.color_38312a));
			}
			else
			{
				dateView.setTextColor(getResources().getColor(
						R.color.color_8d7e73));
			}
			if (dateView.isDateViewSelected())
			{
				dateView.setBackgroundResource(R.drawable.date_current_month_selected);
			}
			else if (dateView.isCurrentMonthDate())
			{
				dateView.setBackgroundResource(R.drawable.date_current_month_normal);
			}
			else
			{
				dateView
						.setBackgroundResource(R.drawable.date_not_current_month_normal);
			}
			return dateView;
		}
	}
	public int getYear()
	{
		return mYear;
	}
	public int getMonth()
	{
		return mMonth;
	}
	/**
	 * 返回选择的日期,如果选择了一周则返回多个日期
	 * @return Date format is "yyyy-M-d"
	 */
	public List<String> getSelectedDate()
	{
		// Dates are collected in row-major order, so a selected week comes out from first column
		// to last; an empty list means nothing is selected.
		List<String> selectedDates = new ArrayList<String>();
		for (int i = 0; i < mDateViews.length; i++)
		{
			for (int j = 0; j < mDateViews[i].length; j++)
			{
				if (mDateViews[i][j].isDateViewSelected())
				{
					selectedDates.add(mDateViews[i][j].getChnDate());
				}
			}
		}
		return selectedDates;
	}
}
