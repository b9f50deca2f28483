/*
 * Shows a list of students, each with a checkbox, and keeps the chosen ones in a map keyed by
 * student ID. The map passed in is stored by reference, not copied, so each tap changes the
 * caller's map and the caller can read the selection from it afterwards. Each row's checkbox is
 * reset from the map on every bind, and a tap on the row toggles both the checkbox and the map
 * entry.
 */
package com.galnefen.kindergarten.common.bean.duty;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.StudentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PopupStudentListViewAdapter
 */
public class PopupStudentListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    public ArrayList<StudentInfo> list;
    public Map<String, StudentInfo> map;

    public PopupStudentListViewAdapter(Context context, ArrayList<StudentInfo> list, Map<String, StudentInfo> selected) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        // A null selection becomes an empty HashMap, so map is never null in getView or the click
        // handler.
        if (selected == null) {
            selected = new HashMap<String, StudentInfo>();
        }
        Log.i("test", "msg " + selected.size());
        this.map = selected;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getView and getItem
        // are not reached.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.popup_student_listview, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView
                    .findViewById(R.id.popup_student_tv);
            holder.cb = (CheckBox) convertView
                    .findViewById(R.id.popup_student_cb);
            holder.li = (LinearLayout) convertView
                    .findViewById(R.id.li);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置名字
        holder.tv.setText(list.get(position).getStudentName());
        // 上一次是否非选中
        if (map.get(list.get(position).getStudentID()) == null) {
            holder.cb.setChecked(false);
        } else {
            holder.cb.setChecked(true);
        }
        // 设置点击事件
        holder.li.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 更改当前点击的选中状态
                if (holder.cb.isChecked()) {
                    holder.cb.setChecked(false);
                    map.remove(list.get(position).getStudentID());
                } else {
                    holder.cb.setChecked(true);
                    // The stored entry is a new StudentInfo with only the ID and name, not the
                    // list's own object; two list rows with the same ID share one map key.
                    StudentInfo student = new StudentInfo();
                    student.setStudentID(list.get(position).getStudentID());
                    student.setStudentName(list.get(position).getStudentName());
                    map.put(list.get(position).getStudentID(), student);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv;
        CheckBox cb;
        LinearLayout li;
    }
}
