/*
 * Shows duty records in a list with one fixed footer view below the rows. makeNewView inflates the
 * layout and footer and assigns listView, which setData needs. setData then builds a
 * DutingInfoAdapter over the given beans and attaches it. updateData, setOnItemClickListener and
 * getData all work through the list or adapter set up by those two calls, so setData must run
 * before updateData or getData.
 */
package com.galnefen.kindergarten.view.duty;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.ArrayList;
import java.util.List;

public class DutyInfoDutingView extends DutyInfoAbstractView{

	/**
	 * Inflated once in makeNewView and reused by every setData call.
	 */
	private View footerView;
	
	public DutyInfoDutingView(Activity activity){
		super(activity);
	}
	
	@Override
	public View makeNewView() {
		View v = View.inflate(activity, R.layout.activityduty_duting, null);
		listView = (ListView) v.findViewById(R.id.listview_duting_list);
		footerView = View.inflate(activity, R.layout.activityduty_duting_item_footview, null);
		return v;
	}

	@Override
	public void setData(List<SuperBean> datas) {
		// Each call replaces the adapter with a new one over the passed list, so the earlier
		// adapter is dropped.
		dutyInfoAdapter = new DutingInfoAdapter(activity, R.layout.activityduty_duting_item, datas);
		// Removing first keeps repeated setData calls from stacking copies of the same footer, and
		// adding it before setAdapter suits older ListView versions that need footers before an
		// adapter.
		listView.removeFooterView(footerView);
		listView.addFooterView(footerView);
		listView.setAdapter(dutyInfoAdapter);
	}

	// Sizes the list to the summed height of all its items plus dividers
	private void setListViewHeightBasedOnChildren(ListView listView) {     
		ListAdapter mListAdapter = listView.getAdapter();      
		if (mListAdapter == null) {           
			return;       
		}      
		int totalHeight = 0;      
		for (int i = 0, len = mListAdapter.getCount(); i < len; i++) {          
			View mView = mListAdapter.getView(i, null, listView);          
			// Zero specs mean UNSPECIFIED, so each row reports its natural height; for example,
			// three 40px rows with 1px dividers give 120 + 1 * 2 = 122.
			mView.measure(0, 0);
			totalHeight += mView.getMeasuredHeight();      
		}      
		ViewGroup.LayoutParams mParams = listView.getLayoutParams();      
		mParams.height = totalHeight + (listView.getDividerHeight() * (mListAdapter.getCount() - 1));      
		listView.setLayoutParams(mParams); 
	}

	@Override
	public void updateData() {
		// Redraws from the adapter made in the last setData call.
		dutyInfoAdapter.notifyDataSetChanged();
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Ignores the listener; this view reacts only to item clicks.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
	}

	@Override
	public List<SuperBean> getData() {
		// Copies the adapter's items by index into a new list, so adding to or removing from the
		// result leaves the adapter's list as it was.
		int count = dutyInfoAdapter.getCount();
		List<SuperBean> list = new ArrayList<SuperBean>();
		for(int i=0;i<count; i++) {
			list.add(dutyInfoAdapter.getItem(i));
		}
		return list;
	}
	
}
