/*
 * Lists class members for ClassMembersActivity, one row per ClassMembersInfo showing the student
 * name and a check box set from its isSelected flag. The activity owns the list;
 * notifyDataSetChanged(List) swaps in a fresh one and redraws.
 */
package com.galnefen.kindergarten.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.activity.ClassMembersActivity;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;

import java.util.List;

/**
 * 班级成员列表: 姓名和是否选中
 */
public class ClassMembersAdapter extends BaseAdapter {

	private final ClassMembersActivity context;
	/**
	 * Not final, so a refresh can replace the whole list; positions always refer to the current
	 * list.
	 */
	private List<ClassMembersInfo> data;

	public ClassMembersAdapter(ClassMembersActivity context, List<ClassMembersInfo> data) {
		this.context = context;
		this.data = data;
	}

	/** 换成刷新后的新列表 */
	public void notifyDataSetChanged(List<ClassMembersInfo> data) {
		this.data = data;
		// The base notifyDataSetChanged after the swap makes the ListView ask getCount and getView
		// again against the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only holds until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the layout is inflated only when no old row is passed in; both
		// views are then rebound every time so a reused row never keeps another member's name or
		// check state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_class_member, parent, false);
		}
		ClassMembersInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.class_member_name)).setText(info.getSTUDENTNAME());
		((CheckBox) convertView.findViewById(R.id.class_member_check)).setChecked(info.isSelected);
		return convertView;
	}
}
