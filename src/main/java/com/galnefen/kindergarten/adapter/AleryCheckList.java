/*
 * Supplies rows for an Android list, one per DutiedInfo, each showing a student name, a check
 * result, a contact and a contact phone on that item's own background color. getView inflates
 * alery_check_item only when no recycled row is passed in, caches the row's four TextViews in a
 * Holder kept as the view's tag, and fills them from the item at the given position.
 */
package com.galnefen.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.DutiedInfo;

import java.util.List;

public class AleryCheckList extends BaseAdapter {

	/**
	 * Every element is cast to DutiedInfo in getView, so any other SuperBean here throws
	 * ClassCastException when its row is drawn.
	 */
	private List<SuperBean> list;
	private Context context;
	private LayoutInflater inflater;

	public AleryCheckList(Context context, List<SuperBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so an id stays with a slot and does not follow an item when
		// the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle, so the views are looked up once and
		// kept in the tag.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();

			convertView = inflater.inflate(R.layout.alery_check_item, null);

			holder.alerycheck_stuName = (TextView) convertView
					.findViewById(R.id.alerycheck_stuName);

			holder.alerycheck_kaoqin = (TextView) convertView
					.findViewById(R.id.alerycheck_kaoqin);

			holder.contact = (TextView) convertView
					.findViewById(R.id.duty_contact);

			holder.alercheck_phone = (TextView) convertView
					.findViewById(R.id.duty_phone);


			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DutiedInfo info = (DutiedInfo) list.get(position);

		// getColors is used as a packed color int, so the row background follows each item even
		// when the row is recycled.
		convertView.setBackgroundColor(info.getColors());

		// Appending "" turns a non-String value, or null, into text before setText.
		holder.alerycheck_stuName.setText(info.getStudentName() + "");

		holder.alerycheck_kaoqin.setText(info.getExmineResult() + "");

		holder.contact.setText(info.getContact());

		holder.alercheck_phone.setText(info.getContactPhone());

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class Holder {
		public TextView alerycheck_stuName;
		public TextView alerycheck_kaoqin;
		public TextView contact;
		public TextView alercheck_phone;
	}
}
