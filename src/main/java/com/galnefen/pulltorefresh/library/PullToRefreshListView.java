/*
 * Supplies a ListView as the refreshable child and answers the edge tests from its scroll
 * position. The hint lines are wrapped in FrameLayouts and added as non-selectable list header and
 * footer rows rather than siblings, so they scroll with the content. The base constructor calls
 * addLoadingViews after the list exists, and this override relies on that.
 */
package com.galnefen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。提示行作为 ListView 的头尾加入，所以点击的 position 比数据下标多 1，头尾行的 id 为 -1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attrs go to the ListView, so list attributes from the layout XML apply to it; it
		// also gets the platform list id.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addLoadingViews(View header, View footer) {
		// Each hint sits in its own FrameLayout, so setting the hint to GONE collapses the row's
		// content while the header row stays in the list.
		FrameLayout headerFrame = new FrameLayout(getContext());
		headerFrame.addView(header);
		mRefreshableView.addHeaderView(headerFrame, null, false);
		FrameLayout footerFrame = new FrameLayout(getContext());
		footerFrame.addView(footer);
		mRefreshableView.addFooterView(footerFrame, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		// A list with no adapter, no items or no laid-out children counts as being at both edges,
		// so a pull works on it in either direction.
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// The list is at the top when position 0, the header row, is first visible and its top
		// edge is not above the top padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		if (lv.getAdapter() == null || lv.getAdapter().isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		// getCount includes the header and footer rows, so this requires the footer row to be
		// fully visible above the bottom padding.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}
}
