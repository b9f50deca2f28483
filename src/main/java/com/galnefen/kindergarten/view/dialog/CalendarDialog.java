/*
 * Wraps a CalendarView in a frameless dialog. The view is created in the constructor, so
 * setOnClick can forward an item-click listener to it before the dialog is shown. onCreate then
 * installs the view as the content at a fixed size given in dp.
 */
package com.galnefen.kindergarten.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.galnefen.kindergarten.R;

/**
 * 日历弹窗
 */
@SuppressLint("NewApi")
public class CalendarDialog extends Dialog {

    /*日历视图*/
    CalendarView calendarView = null;

    Context context;

    public CalendarDialog(Context context) {

        super(context,R.style.NoTitle_NoContent_NoFrame);
        this.context = context;

        calendarView = new CalendarView(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        float dense = context.getResources().getDisplayMetrics().density;

        // Density turns the 290 x 320 dp size into pixels. For example, at density 2.0 it becomes
        // 580 x 640 px.
        setContentView(this.calendarView, new LinearLayout.LayoutParams((int)(290 * dense), (int)(320 * dense)));
    }

    public void setOnClick(CalendarView.CalendarItemClick clickListener){
        calendarView.setOnItemClick(clickListener);
    }
}
