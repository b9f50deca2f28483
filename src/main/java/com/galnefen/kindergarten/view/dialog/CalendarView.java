/*
 * Shows one month as a CalendView below previous and next buttons, and hands each selected date to
 * the listener. month holds the month shown; the buttons shift it by one, and showMonth puts a
 * fresh CalendView into monthLayout.
 */
package com.galnefen.kindergarten.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnefen.kindergarten.calendar.CalendView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日历视图: 上月 / 下月按钮和当月的日期, 点击日期回调 CalendarItemClick
 */
public class CalendarView extends LinearLayout implements CalendView.OnDateSelectedListener {

	public interface CalendarItemClick {
		void onClick(Date date);
	}

	private final Calendar month = Calendar.getInstance();
	private final LinearLayout monthLayout;
	private CalendarItemClick itemClick;

	public CalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xffffffff);
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(button("上月", -1));
		buttons.addView(button("下月", 1));
		addView(buttons);
		monthLayout = new LinearLayout(context);
		addView(monthLayout);
		showMonth();
	}

	private Button button(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add carries into the year, e.g. stepping back from January reaches the
				// previous December.
				month.add(Calendar.MONTH, step);
				showMonth();
			}
		});
		return button;
	}

	private void showMonth() {
		CalendView calendView = new CalendView(getContext());
		calendView.setOnDateSelectedListener(this);
		// 每天的附加文字: 无
		List<String> texts = new ArrayList<String>(Collections.nCopies(31, ""));
		// Clears the old month first so only one CalendView is shown.
		monthLayout.removeAllViews();
		// Calendar.MONTH counts from 0, so January is passed as 1.
		monthLayout.addView(calendView.getCalendView(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, texts),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClick(CalendarItemClick itemClick) {
		this.itemClick = itemClick;
	}

	@Override
	public void onDateSelected(Date date, String content) {
		if (itemClick != null) {
			itemClick.onClick(date);
		}
	}
}
