/*
 * Builds a month grid view for a given year and month, with one secondary string per day taken
 * from a caller's list. getCalendView moves the shared today calendar to the first of the month,
 * creates a MonthView wired to the cell click listener, and fills it with week rows from
 * getMonthCells. getMonthCells walks a Calendar one day at a time from the start of the week that
 * holds the 1st, marking each cell as in the month, as today, as selected and as selectable. A
 * cell click updates selectedCell and selectedCal and passes the date and secondary text to the
 * registered OnDateSelectedListener.
 */
package com.galnefen.kindergarten.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendView {
	Context context;

	public CalendView(Context context) {
		super();
		this.context = context;
	}

	LayoutInflater inflater = null;
	private MonthCellDescriptor selectedCell;
	private DateFormat weekdayNameFormat;
	private Calendar minCal = Calendar.getInstance();
	private Calendar maxCal = Calendar.getInstance();
	private Calendar today = Calendar.getInstance();
	private final Calendar selectedCal = Calendar.getInstance();
	private OnDateSelectedListener dateListener;

	public MonthView getCalendView(int year, int month, List<String> d) {
		ViewGroup container = new CTestViewGroup(context);
		inflater = LayoutInflater.from(context);
		maxCal.set(1, 2, 1);
		maxCal.setTime(maxCal.getTime());
		// Calendar months are zero-based, so the one-based month argument is shifted down: month 3
		// becomes Calendar value 2 (March). This calendar is also the start cursor for
		// getMonthCells, which moves it forward day by day, so after the call it no longer holds
		// the first of the month.
		today.set(year, (month - 1), 1, 5, 6);
		MonthView monthView = MonthView.create(container, inflater, new SimpleDateFormat("E"), listener, today);
		// The title uses the "yyyy 年 MMMM " pattern on the first of the month, formatted in the
		// default locale.
		MonthDescriptor thisMonth = new MonthDescriptor(today.get(Calendar.MONTH), today.get(Calendar.YEAR), new SimpleDateFormat("yyyy 年 MMMM ")
				.format(today.getTime()));

		// Calendar.getInstance() supplies the current date, so the matching cell is marked as
		// today, and as selected when it lies in the shown month.
		monthView.init(thisMonth, getMonthCells(thisMonth, today, Calendar.getInstance(), d));
		return monthView;
	}

	/**
	 * Builds the week rows of cells for the given month. Cells of the current
	 * month take their secondary text from {@code d} in order.
	 */
	List<List<MonthCellDescriptor>> getMonthCells(MonthDescriptor month, Calendar startCal, Calendar Cal, List<String> d) {
		// setTime(getTime()) makes the Calendar recompute all its fields from its instant, so the
		// get calls below see consistent values after earlier set calls.
		startCal.setTime(startCal.getTime());
		List<List<MonthCellDescriptor>> cells = new ArrayList<List<MonthCellDescriptor>>();
		startCal.set(Calendar.DAY_OF_MONTH, 1);
		int firstDayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
		// Steps back to the first day of the week holding the 1st: with Sunday as first day and
		// the 1st on a Wednesday, DAY_OF_WEEK is 4, so 1 - 4 = -3 days and the first row opens
		// with three days of the previous month.
		startCal.add(Calendar.DAY_OF_MONTH, startCal.getFirstDayOfWeek() - firstDayOfWeek);
		int d_Counter = 0;
		// The test runs only at the start of each row and every row is a full week, so the last
		// row can run into the next month. For December the month test is always true, and the
		// year test ends the loop once the cursor reaches January.
		while ((startCal.get(Calendar.MONTH) < month.getMonth() + 1 || startCal.get(Calendar.YEAR) < month.getYear())
				&& startCal.get(Calendar.YEAR) <= month.getYear()) {
			List<MonthCellDescriptor> weekCells = new ArrayList<MonthCellDescriptor>();
			cells.add(weekCells);
			for (int c = 0; c < 7; c++) {
				Date date = startCal.getTime();
				boolean isCurrentMonth = startCal.get(Calendar.MONTH) == month.getMonth();
				boolean isSelected = isCurrentMonth && sameDate(startCal, Cal);
				boolean isSelectable = isCurrentMonth && betweenDates(startCal, minCal, maxCal);
				boolean iSToDay = sameDate(startCal, Cal);
				int value = startCal.get(Calendar.DAY_OF_MONTH);
				String value_2 = null;
				// value_2 is always null here, so the counter rises once per in-month cell: day 1
				// reads d.get(0) and day 15 reads d.get(14). d must hold at least as many entries
				// as the month has days, or get throws IndexOutOfBoundsException.
				if (isCurrentMonth) {
					if (null == value_2) {
						d_Counter++;
					}
					value_2 = d.get(d_Counter - 1);
				}

				MonthCellDescriptor cell = new MonthCellDescriptor(date, isCurrentMonth, isSelectable, isSelected, iSToDay, value, value_2);
				// Only one cell can match Cal's year, month and day, so selectedCell ends on that
				// cell or keeps its earlier value.
				if (isSelected) {
					selectedCell = cell;
				}
				weekCells.add(cell);
				startCal.add(Calendar.DATE, 1);
			}
		}
		return cells;
	}

	/**
	 * Compares year, month and day of month only, so the time of day is ignored.
	 */
	private static boolean sameDate(Calendar cal, Calendar Cal) {
		return cal.get(Calendar.MONTH) == Cal.get(Calendar.MONTH) && cal.get(Calendar.YEAR) == Cal.get(Calendar.YEAR)
				&& cal.get(Calendar.DAY_OF_MONTH) == Cal.get(Calendar.DAY_OF_MONTH);
	}

	private static boolean betweenDates(Calendar cal, Calendar minCal, Calendar maxCal) {
		Date date = cal.getTime();
		return betweenDates(date, minCal, maxCal);
	}

	/**
	 * Inclusive at minCal and exclusive at maxCal, compared to the millisecond: a date equal to
	 * maxCal's instant counts as outside.
	 */
	static boolean betweenDates(Date date, Calendar minCal, Calendar maxCal) {
		final Date min = minCal.getTime();
		return (date.equals(min) || date.after(min)) // >= minCal
				&& date.before(maxCal.getTime()); // < maxCal
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public interface OnDateSelectedListener {
		/**
		 * Invoked when a date is selected.
		 * 
		 * @param date
		 *            The date that was selected.
		 * @param content
		 *            The secondary text of the selected cell.
		 */
		void onDateSelected(Date date, String content);
	}

	/**
	 * Stores the clicked cell and its date as the current selection, then passes the date and the
	 * cell's secondary text on; with no listener registered only this state changes.
	 */
	private class CellClickedListener implements MonthView.Listener {
		@Override
		public void handleClick(MonthCellDescriptor cell) {
			selectedCell = cell;
			selectedCal.setTime(cell.getDate());
			if (dateListener != null) {
				dateListener.onDateSelected(cell.getDate(), cell.getValue_2());
			}

		}
	}

	/**
	 * The same listener instance is handed to every MonthView this object creates.
	 */
	private final MonthView.Listener listener = new CellClickedListener();

}
