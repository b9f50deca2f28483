/*
 * A support-library fragment that shows a month calendar grid in which the user picks either a day
 * or a week. onViewCreated reads the selection mode and the toggle flag from the arguments, places
 * a DateGridView for the current year and month in the frame layout, and wires up the month arrows
 * and the two mode tabs. A tab click replaces the grid with a new one in the other mode at the
 * same year and month. Callers register the created listener before the view is created, then read
 * selections through getters that delegate to whichever grid is current.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.enumeration.DateSelectType;
import com.galnefen.kindergarten.view.DateGridView;

import java.util.Calendar;
import java.util.List;

/**
 * 日期的选择器
 *
 */
public class DateTimeFragment extends Fragment {
    // 日期选择模式（天或周）
    public static int TAG_DATE_SELECT_TYPE_DAY = 1;
    /**
     * Accepted values for KEY_DATE_SELECT_TYPE; onViewCreated rejects any other value.
     */
    public static int TAG_DATE_SELECT_TYPE_WEEK = 2;
    // 键值对，代表日期的选择模式，如TAG_DATE_SELECT_TYPE_DAY或TAG_DATE_SELECT_TYPE_WEEK
    public static String KEY_DATE_SELECT_TYPE = "key_date_select_type";
    // 键值对，代表日期的选择模式是否可以切换
    public static String KEY_DATE_SELECT_TYPE_TOOGLE = "key_date_select_type_toogle";
    /**
     * Tag strings passed to OnTabClickListener; they are compared with equals to decide which mode
     * a click switches to.
     */
    private final String TAG_WEEK = "周";
    private final String TAG_DAY = "天";

    // 上个月，日期，下个月
    private TextView mPreviousMonth, mCalendar, mNextMonth;
    // 日期选择的表格
    private DateGridView mDateGridView;
    // 盛放日期选择的框架布局
    private FrameLayout mFrameLayout;
    // 盛放日期选择的tab
    private LinearLayout mTab;
    // 周和天的tab
    private TextView mTab0, mTab1;
    // 日期选择模式（天或周）
    private DateSelectType mDateSelectType;
    private Activity mActivity;
    private boolean mSelectTypeToogle;
    // 初始化完成的监听回调
    private OnDateTimeFragmentCreatedListener mCreatedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because DateGridView needs a Context, and grids are built later, in onViewCreated
        // and on each tab click.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreviousMonth = (TextView) view.findViewById(R.id.previous_month);
        mCalendar = (TextView) view.findViewById(R.id.calendar);
        mNextMonth = (TextView) view.findViewById(R.id.next_month);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.date_gridview);
        mTab = (LinearLayout) view.findViewById(R.id.tab);
        mTab0 = (TextView) view.findViewById(R.id.tab_0);
        mTab1 = (TextView) view.findViewById(R.id.tab_1);
        Bundle bundle = getArguments();
        // When the key is absent the toggle defaults to true, so both tabs become clickable.
        mSelectTypeToogle = bundle.getBoolean(KEY_DATE_SELECT_TYPE_TOOGLE, true);
        if (mSelectTypeToogle) {
            // The tab bar is only made visible here; without the toggle it keeps whatever
            // visibility the layout gives it.
            mTab.setVisibility(View.VISIBLE);
        }
        // 判断日期的选择模式
        int type = bundle.getInt(KEY_DATE_SELECT_TYPE);
        // A missing mode key reads as 0, which matches neither constant and so ends in the
        // IllegalArgumentException below.
        if (type == TAG_DATE_SELECT_TYPE_DAY) {
            mDateSelectType = DateSelectType.DAY;
            if (mSelectTypeToogle) {
                mTab0.setOnClickListener(new OnTabClickListener(TAG_WEEK));
                mTab1.setOnClickListener(new OnTabClickListener(TAG_DAY));
            }
            mTab0.setSelected(false);
            mTab1.setSelected(true);
            mTab.setBackgroundResource(R.drawable.date_picker_selected_1);
        } else if (type == TAG_DATE_SELECT_TYPE_WEEK) {
            mDateSelectType = DateSelectType.WEEK;
            if (mSelectTypeToogle) {
                mTab0.setOnClickListener(new OnTabClickListener(TAG_WEEK));
                mTab1.setOnClickListener(new OnTabClickListener(TAG_DAY));
            }
            mTab0.setSelected(true);
        } else {
            throw new IllegalArgumentException("请选择正确的选择模式");
        }
        // 初始化选择日期的表格
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and the grid stores it that way; setCurrentCalendar adds
        // one for display.
        mDateGridView = new DateGridView(mActivity, mDateSelectType, 
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        mFrameLayout.addView(mDateGridView);
        // 给上下个月的TextView设置监听器
        mPreviousMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the month minus one, so January gives -1; rolling back into the previous
                // year is left to setYearAndMonth. The label is then refreshed and the selection
                // cleared so the new month starts with nothing selected.
                mDateGridView.setYearAndMonth(mDateGridView.getYear(), mDateGridView.getMonth() - 1);
                setCurrentCalendar();
                mDateGridView.clearSelected();
            }
        });
        mNextMonth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDateGridView.setYearAndMonth(mDateGridView.getYear(), mDateGridView.getMonth() + 1);
                setCurrentCalendar();
                mDateGridView.clearSelected();
            }
        });
        // 设置当前日期
        setCurrentCalendar();
        // 监听回调
        if (mCreatedListener != null) {
            // Fired last, so the grid already exists when the callback runs getters. A listener
            // set after this point is never called.
            mCreatedListener.onDateTimeFragmentCreated();
        }
    }

    /**
     * 设置监听器
     * 
     * @param createdListener 初始化完成的监听回调
     */
    public void setCreatedListener(OnDateTimeFragmentCreatedListener createdListener) {
        mCreatedListener = createdListener;
    }

    /**
     * 显示日期表格当前的年月
     */
    private void setCurrentCalendar() {
        // Converts the zero-based month for display, for example month 11 shows as 12月.
        mCalendar.setText(mDateGridView.getYear() + "年" + (mDateGridView.getMonth() + 1) + "月");
    }

    /**
     * 设置选中周
     * 
     * @param selectedWeek
     */
    public void setSelectedWeek(int selectedWeek) {
        // Acts on the current grid only; a tab switch builds a fresh grid, so a week set earlier
        // does not carry over.
        mDateGridView.setSelectedWeek(selectedWeek);
    }

    /**
     * 获得选中的周
     */
    public int getSelectedWeek() {
        return mDateGridView.getSelectedWeek();
    }

    /**
     * 获得当前选中的日期
     */
    public List<String> getSelectedDate() {
        return mDateGridView.getSelectedDate();
    }

    /**
     * 获得选择模式
     */
    public DateSelectType getDateSelectType() {
        return mDateSelectType;
    }

    /**
     * Each tab gets one instance tagged with the mode it switches to.
     */
    private class OnTabClickListener implements OnClickListener {
        private String mType;

        public OnTabClickListener(String type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            // Clicking the tab that is already selected returns early, so the grid is not rebuilt
            // and the selection is kept.
            if (v.isSelected()) {
                return;
            }
            if (mType.equals(TAG_WEEK)) {
                mTab1.setSelected(false);
                mTab0.setSelected(true);
                mTab.setBackgroundResource(R.drawable.date_picker_selected_0);
                mFrameLayout.removeView(mDateGridView);
                // The right side runs before the assignment, so year and month are read from the
                // outgoing grid, which keeps the displayed month across the switch.
                mDateGridView = new DateGridView(mActivity, DateSelectType.WEEK, mDateGridView.getYear(), mDateGridView.getMonth());
                mFrameLayout.addView(mDateGridView);
                // Updated so getDateSelectType reports the mode of the grid now shown.
                mDateSelectType = DateSelectType.WEEK;
            } else {
                mTab0.setSelected(false);
                mTab1.setSelected(true);
                mTab.setBackgroundResource(R.drawable.date_picker_selected_1);
                mFrameLayout.removeView(mDateGridView);
                mDateGridView = new DateGridView(mActivity, DateSelectType.DAY, mDateGridView.getYear(), mDateGridView.getMonth());
                mFrameLayout.addView(mDateGridView);
                mDateSelectType = DateSelectType.DAY;
            }
        }
    }

    /**
     * 初始化完成的监听回调
     *
     */
    public interface OnDateTimeFragmentCreatedListener {
        /**
         * Called once, at the end of onViewCreated, after the grid and the listeners are in place.
         */
        void onDateTimeFragmentCreated();
    }
}
