/*
 * Pops up a short list of choices chosen by the target passed in. The picture target lists student
 * info and activity info, and the duty target lists morning duty. Clicks on a row go straight to
 * the caller's OnItemClickListener with the row position. The window takes a fixed fraction of the
 * display, computed in the constructor and applied in onCreate.
 */
package com.galnefen.kindergarten.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级动态信息弹窗
 */

public class ClassInfoItemDialog extends Dialog {
    private SimpleAdapter mSimpleAdapter;
    private Context contxt;

    private ListView mListView;
    private List<HashMap<String, Object>> list;


    private AdapterView.OnItemClickListener listener;

    private int width;
    private int height;
    /**
     * Compared with the Const target values in onCreate. Any other value leaves the list empty.
     */
    private int target;
    public ClassInfoItemDialog(Activity context, AdapterView.OnItemClickListener listener, int target) {
        super(context, R.style.NoTitle_NoContent);
        this.contxt = context;
        this.listener=listener;
        this.target = target;
        setCanceledOnTouchOutside(true);

        // 弹窗的大小
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth() / 5 * 3;
        // For example, a 1080 x 1920 display gives 1080 / 5 * 3 = 648 px by 1920 / 5 * 1 = 384 px.
        height = wm.getDefaultDisplay().getHeight() / 5 * 1;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupalert);
        getWindow().setLayout(width, height);

        //初始化控件
        mListView = (ListView)findViewById(R.id.pupup_alert);
        // The caller gets only the position. With the picture target, 0 is student info and 1 is
        // activity info, in the order the rows are added below.
        mListView.setOnItemClickListener(listener);

        //设置弹窗的显示内容，这里使用的是listView之中的一项

        list = new ArrayList<HashMap<String,Object>>();

        if(target == Const.CLASSINFO_TARGET_VIEW_PIC) {
            HashMap<String,Object> map1 = new HashMap<String,Object>();
            HashMap<String,Object> map2 = new HashMap<String,Object>();
            map1.put("txt", contxt.getString(R.string.student_info));
            map2.put("txt", contxt.getString(R.string.activity_info));
            list.add(map1);
            list.add(map2);
        }
        else if(target == Const.CLASSINFO_TARGET_DUTY) {
            HashMap<String, Object> map3 = new HashMap<String, Object>();
            map3.put("txt", contxt.getString(R.string.morning_duty));
            list.add(map3);
        }

        // 配置适配器
        mSimpleAdapter = new SimpleAdapter(contxt,
                list, R.layout.popupalert_item,
                new String[] {"txt"}, new int[] {R.id.popup_alert_itemText});
        mListView.setAdapter(mSimpleAdapter);

        mSimpleAdapter.notifyDataSetChanged();

    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
