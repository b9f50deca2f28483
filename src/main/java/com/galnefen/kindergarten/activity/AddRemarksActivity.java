/*
 * Collects remarks for a morning-check list. The launching Intent carries a serialized list of
 * DutingInfo and a title bean. Each student whose duty result is not "到校" is copied into an
 * AddRemarksInfo row shown in a ListView. Tapping a row opens AddRemarksDialog, and its OK button
 * writes the entered text into that row. The submit button builds one CommitExamineInfo per
 * student, attaching remarks by matching names. The ListView is sized to the height of all its
 * rows.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.AddMoringExamineTitleInfo;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.AddRemarksInfo;
import com.galnefen.kindergarten.common.bean.duty.CommitExamineInfo;
import com.galnefen.kindergarten.common.bean.duty.DutingInfo;
import com.galnefen.kindergarten.view.dialog.AddRemarksDialog;
import com.galnefen.kindergarten.view.duty.AddRemarksAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddRemarksActivity extends ActivityBase {
    /**
     * Both lists are typed as SuperBean but are cast to DutingInfo and AddRemarksInfo
     * respectively, so any other element type throws ClassCastException.
     */
    private List<SuperBean> dutyInfoList;
    private List<SuperBean> remarksInfoList;
    private AddMoringExamineTitleInfo titleInfo;
    private ListView listview;
    private Button button;
    private TextView textView;
    private AddRemarksAdapter addRemarksAdapter;
    private AddRemarksDialog addRemarksDialog;
    /**
     * The row index recorded when the dialog opens; the OK handler writes the remark into this
     * row.
     */
    private int clickedID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData uses the list, text view and button found
        // there.
        initView();
        initData();
    }


    private void initView() {
        setContentView(R.layout.activity_add_remarks);
        listview = (ListView) findViewById(R.id.add_remarks_listview);
        textView = (TextView) findViewById(R.id.add_remarks_textView);
        button = (Button) findViewById(R.id.add_remarks_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One entry per duty record, carrying its result, temperature and student id.
                List<CommitExamineInfo> list = new ArrayList<CommitExamineInfo>();

                for (SuperBean superBean : dutyInfoList) {
                    DutingInfo info = (DutingInfo) superBean;
                    CommitExamineInfo temp = new CommitExamineInfo();
                    temp.setExamineResult(info.getDutyResult());
                    temp.setTemperature(info.getTemperature());
                    temp.setStudentID(info.getStudentID());
                    // Remarks are matched by student name, so if two rows share a name the last
                    // match wins, and students without a row get no remark. With 30 students and 4
                    // remark rows this makes 120 comparisons.
                    for (SuperBean superBean1 : remarksInfoList) {
                        AddRemarksInfo info1 = (AddRemarksInfo) superBean1;
                        if (info.getStudentName().equals(info1.getName())) {
                            temp.setRemarks(info1.getRemarks());
                        }
                    }
                    list.add(temp);
                }


            }
        });
        // Created once and reused for every row; its button clicks go to AddRemarksClickListener.
        addRemarksDialog = new AddRemarksDialog(AddRemarksActivity.this, new AddRemarksClickListener());
    }

    private void initData() {
        Intent intent = getIntent();
        // An unchecked cast: the extra must be present and hold DutingInfo items, or the loop
        // below fails.
        dutyInfoList = (List<SuperBean>) intent.getSerializableExtra("dutingInfo");
        titleInfo = (AddMoringExamineTitleInfo) intent.getSerializableExtra("titleInfo");
        remarksInfoList = new ArrayList<SuperBean>();
        for (SuperBean superBean : dutyInfoList) {
            DutingInfo info = (DutingInfo) superBean;
            // getDutyResult must be non-null; only records with a result other than "到校" get a
            // remark row.
            if (!info.getDutyResult().equals("到校")) {
                AddRemarksInfo temp = new AddRemarksInfo();
                temp.setName(info.getStudentName());
                temp.setStuts(info.getDutyResult());
                remarksInfoList.add(temp);
            }


        }
        // When every student's result is "到校", the list is hidden and the text and button are
        // shown instead.
        if (remarksInfoList.size() != 0) {
            addRemarksAdapter = new AddRemarksAdapter(this, R.layout.activity_add_remarks_item, remarksInfoList);
            listview.setAdapter(addRemarksAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    addRemarksDialog.show();
                    // Set after show() is called; that order is fine because the index is only
                    // read later, when OK is clicked.
                    clickedID = position;
                }
            });
        } else {
            listview.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        }
        // Runs in both branches; when no adapter was set, it returns early without resizing.
        setListViewHeightBasedOnChildren(listview);


    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural height. That
     * height is only right for rows whose height does not depend on the available width.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // For example, 3 rows of 100 px with 2 px dividers give 300 + 2 * (3 - 1) = 304 px;
        // setting the params again makes the layout use the new height.
        listView.setLayoutParams(params);
    }

    private class AddRemarksClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // OK stores the dialog text in the row at clickedID and refreshes the list. Cancel
            // only closes the dialog.
            if (view.getId() == R.id.add_remarks_ok_btn) {
                ((AddRemarksInfo) remarksInfoList.get(clickedID)).setRemarks(addRemarksDialog.getRemarksString());
                addRemarksAdapter.notifyDataSetChanged();
                addRemarksDialog.dismiss();
            } else if (view.getId() == R.id.add_remarks_no_btn) {
                addRemarksDialog.dismiss();
            }
            for (SuperBean superBean : remarksInfoList) {
                AddRemarksInfo info = (AddRemarksInfo) superBean;

            }
        }
    }
}
