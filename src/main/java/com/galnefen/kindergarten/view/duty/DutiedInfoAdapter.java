/*
 * Shows students who are already checked in, one row per DutiedInfo. Each row gets the attendance
 * result, remarks, name and temperature. The row background colour is chosen from the result text,
 * and a fever reading turns the temperature text red. A view holder in the row tag avoids repeated
 * lookups.
 */
package com.galnefen.kindergarten.view.duty;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.DutiedInfo;

import java.util.List;

/**
 * 已签到数据展示适配器
 */

public class DutiedInfoAdapter extends ArrayAdapter<SuperBean> {

    private LayoutInflater mInflater;
    private int mLayoutId;

    public DutiedInfoAdapter(Context context, int layoutId,
                             List<SuperBean> datas) {
        // Resource id 0 is passed because getView inflates mLayoutId itself.
        super(context, 0, datas);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutId = layoutId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentViewDutied holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutId, parent, false);
            holder = new ContentViewDutied();
            holder.dutyResult = (TextView)convertView.findViewById(R.id.dutied_result);
            holder.remarks = (TextView)convertView.findViewById(R.id.dutied_remarks);
            holder.studentName = (TextView)convertView.findViewById(R.id.dutied_student_name);
            holder.rootView = (LinearLayout)convertView.findViewById(R.id.dutied_root_view);
            holder.temperature = (TextView)convertView.findViewById(R.id.temperature_result);

            convertView.setTag(holder);
        } else {
            holder = (ContentViewDutied) convertView.getTag();
        }

        if (holder != null) {

            // Every item must be a DutiedInfo, or this cast throws ClassCastException.
            final DutiedInfo data = (DutiedInfo) getItem(position);

            String result = data.getExmineResult();
            holder.dutyResult.setText(result);
            holder.remarks.setText(data.getRemarks());
            holder.studentName.setText(data.getStudentName());

            holder.temperature.setText(data.getTmeperature());
            // The item's stored colour is applied first. For a fever the red overrides it and is
            // also written back into the item, so getColors returns red on later binds.
            holder.temperature.setTextColor(data.getColors());
            if(data.getTmeperature() != null && data.getTmeperature().equals("发烧")) {
                holder.temperature.setTextColor(0xffE63C39);
                data.setColors(0xffE63C39);
            }

            int color = Color.WHITE;
            // The result must not be null, because equals is called on it. "到校" and "放假" share
            // blue, and any unmatched text keeps the white background.
            if(result.equals("到校") || result.equals("放假")) {
                color = 0xff42A8FF;
            }
            else if(result.equals("迟到")) {
                color = 0xffEBF031;
            }
            else if(result.equals("事假")) {
                color = 0xff00FF00;
            }
            else if(result.equals("病假")) {
                color = 0xffCE751D;
            }

            holder.rootView.setBackgroundColor(color);
        }
        return convertView;

    }

    /**
     * Caches the five views looked up in getView. It is kept in the row's tag.
     */
    class ContentViewDutied {
        /** 出勤结果 */
        protected TextView dutyResult;

        /** 学生姓名 */
        protected TextView studentName;

        /** 备注跟进动态 */
        protected TextView remarks;

        /** 背景颜色 */
        protected LinearLayout rootView;
        /** 学生体温 */
        protected TextView temperature;


    }
}
