/*
 * Lists students who are not yet checked in. Each row shows the stored attendance result,
 * temperature and emergency contact, plus six buttons that change them. A click updates the row's
 * views and writes both values and both colours back into the DutingInfo, so a recycled row shows
 * the latest choice when bound again. Every bind collapses the row's toolbar, and the click
 * listener shows or hides it on every second click.
 */
package com.galnefen.kindergarten.view.duty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.DutingInfo;

import java.util.List;

/**
 * 待签到列表展示适配器
 */
public class DutingInfoAdapter extends ArrayAdapter<SuperBean> {

    private LayoutInflater mInflater;
    private int mLayoutId;
    /**
     * Kept from the constructor but not read in getView.
     */
    private Context context;

    public DutingInfoAdapter(Context context, int layoutId,
                             List<SuperBean> datas) {
        super(context, 0, datas);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = layoutId;
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // These arrays hold the state that the anonymous listener changes. They are recreated on
        // every bind, so the listener starts from the bound item's state and a click count of 0.
        final String[] result = {"到校", "正常"};
        // Index 0 is the row background that goes with result[0], and index 1 is the temperature
        // text colour that goes with result[1].
        final int[] colors = {0xffffffff, 0xff000000};
        final int[] itemClickTimes = {0};
        ContentViewDuting holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new ContentViewDuting();
            holder.dutyResult = (TextView) convertView.findViewById(R.id.duting_duty_result);
            holder.emergencyCall = (TextView) convertView.findViewById(R.id.duting_emergency_call);
            holder.emergencyConnector = (TextView) convertView.findViewById(R.id.duting_emergency_connector);
            holder.temperatureResult = (TextView) convertView.findViewById(R.id.duting_temperature_result);
            holder.studentName = (TextView) convertView.findViewById(R.id.duting_student_name);
            holder.onTimeButton = (Button) convertView.findViewById(R.id.inTimeBtn);
            holder.absenceLeave = (Button) convertView.findViewById(R.id.absenceLeaveBtn);
            holder.lateButton = (Button) convertView.findViewById(R.id.lateBtn);
            holder.sickLeave = (Button) convertView.findViewById(R.id.sickLeaveBtn);
            holder.toolBar = (LinearLayout) convertView.findViewById(R.id.duty_toolbar);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.duting_duty_linearLayout);
            holder.temperatureHot = (Button) convertView.findViewById(R.id.temperature_hot_Btn);
            holder.temperatureNomal = (Button) convertView.findViewById(R.id.temperature_normal_Btn);
            convertView.setTag(holder);
        } else {
            holder = (ContentViewDuting) convertView.getTag();

        }

        if (holder != null) {
            final DutingInfo data = (DutingInfo) getItem(position);
            // A null field keeps its default in the array, while the text view still receives the
            // null. The first click then stores that default into the item. For example, with no
            // result, clicking fever also saves "到校".
            if (data.getDutyResult() != null) {
                result[0] = data.getDutyResult();
            }
            if (data.getTemperature() != null) {
                result[1] = data.getTemperature();
            }
            colors[0] = data.getColor();
            colors[1] = data.getColor1();

            holder.dutyResult.setText(data.getDutyResult());
            holder.temperatureResult.setText(data.getTemperature());
            holder.temperatureResult.setTextColor(data.getColor1());
            holder.emergencyCall.setText(data.getEmergencyCall());
            holder.studentName.setText(data.getStudentName());
            holder.emergencyConnector.setText(data.getEmergencyConnector());
            holder.rootView.setBackgroundColor(data.getColor());
            // Every bind collapses the toolbar with a -30 bottom margin, so a recycled row never
            // keeps the toolbar state of its previous item.
            setToolBarVisibility(holder.toolBar, View.GONE);

            final ContentViewDuting duting = holder;
            // A new listener is created and set on each bind. This replaces the one left on
            // recycled buttons, so clicks always update the current item.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view == duting.onTimeButton) {
                        result[0] = "到校";
                        colors[0] = 0xffffffff;
                    } else if (view == duting.absenceLeave) {
                        result[0] = "事假";
                        colors[0] = 0xff00FF00;
                    } else if (view == duting.lateButton) {
                        result[0] = "迟到";
                        colors[0] = 0xffEBF031;
                    } else if (view == duting.sickLeave) {
                        result[0] = "病假";
                        colors[0] = 0xffCE751D;
                    } else if (view == duting.temperatureHot) {
                        result[1] = "发烧";
                        colors[1] = 0xffE63F38;
                    } else if (view == duting.temperatureNomal) {
                        result[1] = "正常";
                        colors[1] = 0xff000000;
                    }
                    duting.dutyResult.setText(result[0]);
                    duting.temperatureResult.setText(result[1]);
                    duting.temperatureResult.setTextColor(colors[1]);
                    duting.rootView.setBackgroundColor(colors[0]);
                    // Each click writes both slots to the item, so the slot that was not clicked
                    // comes from the arrays, which start from the item's state.
                    data.setDutyResult(result[0]);
                    data.setTemperature(result[1]);
                    data.setColor(colors[0]);
                    data.setColor1(colors[1]);
                    // The counter lives only in this listener, so rebinding the row starts it
                    // again from 0.
                    itemClickTimes[0]++;

                    // 每点击两次切换一次工具栏的显示状态
                    if (itemClickTimes[0] == 2) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (duting.toolBar.getLayoutParams());
                        ExpandAnimation expandAnimation = new ExpandAnimation(duting.toolBar, 200);
                        // Showing resets the bottom margin to 0. Hiding sets it to -165, a
                        // different value from the -30 used at bind time.
                        if (duting.toolBar.getVisibility() == View.GONE) {
                            layoutParams.bottomMargin = 0;
                            duting.toolBar.setVisibility(View.VISIBLE);
                        } else if (duting.toolBar.getVisibility() == View.VISIBLE) {
                            layoutParams.bottomMargin = -165;
                            duting.toolBar.setVisibility(View.GONE);
                        }
                        // A changed margin is only applied after a new layout pass. The counter
                        // reset that follows means clicks 2, 4, 6 and so on toggle the toolbar.
                        duting.toolBar.requestLayout();
                        itemClickTimes[0] = 0;
                    }
                }
            };
            holder.onTimeButton.setOnClickListener(onClick);
            holder.absenceLeave.setOnClickListener(onClick);
            holder.lateButton.setOnClickListener(onClick);
            holder.sickLeave.setOnClickListener(onClick);
            holder.temperatureHot.setOnClickListener(onClick);
            holder.temperatureNomal.setOnClickListener(onClick);
        }
        return convertView;

    }

    /**
     * A GONE view gets a -30 bottom margin and a shown view gets 0. The view's layout params must
     * be LinearLayout params for the cast to work.
     */
    private void setToolBarVisibility(View v, int visibility) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (v.getLayoutParams());
        int height = visibility == View.GONE ? -30 : 0;
        layoutParams.bottomMargin = height;
        v.setVisibility(visibility);
    }

    /**
     * Caches the thirteen views of a row. It is kept in the row's tag and compared by identity in
     * the click listener.
     */
    class ContentViewDuting {
        /**
         * 出勤结果
         */
        protected TextView dutyResult;

        /**
         * 紧急联系人
         */
        protected TextView emergencyConnector;

        /**
         * 学生姓名
         */
        protected TextView studentName;

        /**
         * 紧急联系人电话
         */
        protected TextView emergencyCall;

        /**
         * 学生体温
         */
        protected TextView temperatureResult;

        /**
         * 到校按钮
         */
        protected Button onTimeButton;

        /**
         * 事假按钮
         */
        protected Button absenceLeave;

        /**
         * 迟到按钮
         */
        protected Button lateButton;

        /**
         * 病假按钮
         */
        protected Button sickLeave;

        /**
         * 发烧按钮
         */
        protected Button temperatureHot;

        /**
         * 正常体温按钮
         */
        protected Button temperatureNomal;

        /**
         * 工具栏
         */
        protected LinearLayout toolBar;

        /**
         * 根视图
         */
        protected LinearLayout rootView;


    }
}
