/*
 * Base for the attendance list views. Each one owns an activity, a ListView and an ArrayAdapter. A
 * subclass builds its layout in makeNewView, which must assign listView before setData or
 * setOnItemClickListener are called. setData creates the adapter, and updateData refreshes the
 * rows.
 */
package com.galnefen.kindergarten.view.duty;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

/**
 * 考勤管理抽象类
 */
public  abstract class DutyInfoAbstractView {

    /** activity */
    protected Activity activity = null;

    /** listView */
    protected ListView listView;

    /** 列表适配器 */
    protected ArrayAdapter<SuperBean> dutyInfoAdapter ;

    /**
     * Only stores the activity. The list view and adapter stay null until makeNewView and setData
     * run.
     */
    public DutyInfoAbstractView(Activity activity) {
        this.activity = activity;
    }

    public abstract View makeNewView();

    public abstract void setData(List<SuperBean> listData);

    public abstract void updateData();

    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener onClickListener);

    public abstract void setOnClickListener(View.OnClickListener onClickListener);

    public abstract List<SuperBean> getData();

}
