/*
 * Shows checked-in students. makeNewView inflates the layout and finds the ListView, and setData
 * wraps the given items in a DutiedInfoAdapter. Calls must go in the order makeNewView, then
 * setData, then updateData.
 */
package com.galnefen.kindergarten.view.duty;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

/**
 * 已签到视图类
 */
public class DutyInfoDutiedView extends  DutyInfoAbstractView{


    public DutyInfoDutiedView(Activity activity) {
        super(activity);
    }

    @Override
    public View makeNewView() {

        // Inflated with no parent. The caller is responsible for attaching the returned view.
        View view = View.inflate(activity,R.layout.activityduty_dutied,null);

        listView =  (ListView)view.findViewById(R.id.listview_dutied_list);
        return  view;
    }

    @Override
    public void setData(List<SuperBean> listData) {
        // A new adapter is made on each call, and it casts every item to DutiedInfo.
        dutyInfoAdapter = new DutiedInfoAdapter(activity,R.layout.activityduty_dutied_item,listData);
        listView.setAdapter(dutyInfoAdapter);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public void updateData() {
        // Works only after setData has created the adapter, which is otherwise null.
        dutyInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onClickListener) {
        listView.setOnItemClickListener(onClickListener);
    }

    @Override
    public List<SuperBean> getData() {
        // Returns null, so callers get no item list back from this view.
        return null;
    }
}
