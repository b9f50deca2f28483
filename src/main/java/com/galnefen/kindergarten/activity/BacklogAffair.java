/*
 * Shows a pull-to-refresh list of pending items, each row binding a Summary and a Time string from
 * a map through SimpleAdapter. The list starts with three fixed entries built in onCreate. Each
 * onStart and each pull-down posts a page request with no time, and pull-up sends the Time of the
 * last row as the paging cursor. A response with m_istatus 1 calls notifyDataSetChanged on the
 * current dataList, and onFinish ends the refresh animation and toggles the empty view by row
 * count.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class BacklogAffair extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView tit_txt;
	private Button tit_back;

	private TextView btnNew;

	private List<Map<String, ?>> dataList;
	private SimpleAdapter adapter;
	private PullToRefreshListView prlvShowInfo;
	/**
	 * Sent as the PageSize parameter on every request.
	 */
	private final String PAGE_ITEM_NUM = "20";// 默认20;

	private TextView empty_data;
	/**
	 * Bound by position: Summary goes to tvSummary and Time to tvTime.
	 */
	private final String[] from = { "Summary", "Time" };
	private final int[] to = { R.id.tvSummary, R.id.tvTime };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		dataList = new ArrayList<Map<String, ?>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("Summary", "123将搜房今属福建搜蜂蜜水");
		map.put("Time", "2013-01-11 10:12:51");
		dataList.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("Summary", "属福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜福建搜蜂蜜水");
		map1.put("Time", "2013-01-11 11:12:51");
		dataList.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("Summary", "12dfdsfdgdssfs12dfdsfdgdssfs12dfdsfdgdssfs12dfdsfdgdssfs12dfdsfdgdssfs12dfdsfdgdssfs");
		map2.put("Time", "2013-01-11 11:12:51");
		dataList.add(map2);

		adapter = new SimpleAdapter(this, dataList, R.layout.item_backlog_affair, from, to);
		prlvShowInfo.setAdapter(adapter);
	}

	private void findView() {
		setContentView(R.layout.activity_backlog_affair);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		tit_back = (Button) findViewById(R.id.backlog_tit_back);

		btnNew = (TextView) findViewById(R.id.btnNew);

		empty_data = (TextView) findViewById(R.id.empty_data);

		prlvShowInfo = (PullToRefreshListView) findViewById(R.id.prlvShowInfo);
		
		tit_txt.setText("待办事务");
		tit_back.setOnClickListener(this);
		btnNew.setOnClickListener(this);
		prlvShowInfo.setOnRefreshListener(this);
		prlvShowInfo.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, e.g. on return from CreateNote, so the list
		// is requested again from the top.
		fillData(null, PAGE_ITEM_NUM);
	}

	private void fillData(String time, String num) {
		RequestParams params = new RequestParams();
		// A null time (pull-down) is left out.
		params.put("Time", time);
		params.put("PageSize", num);

		Client.post("", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					// The body is decoded with the platform default charset; a parse error or
					// missing m_istatus lands in the empty catch and leaves the list unchanged.
					JSONObject object = new JSONObject(new String(responseBody));
					if (object.getInt("m_istatus") == 1) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the refresh indicator stops in
				// either case.
				prlvShowInfo.onRefreshComplete();
				// The empty view shows only when the adapter has zero rows.
				ShowEmptyDataView(adapter.getCount() > 0 ? false : true);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: back closes this screen, btnNew opens CreateNote.
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			finish();
			break;
		case R.id.btnNew:
			Intent intent = new Intent(this, CreateNote.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fillData(null, PAGE_ITEM_NUM);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String time = null;
		// With no rows, time stays null and pull-up sends the same request as pull-down.
		if (dataList.size() > 0) {
			// The last row's Time string becomes the paging cursor for the next page.
			time = (String) dataList.get(dataList.size() - 1).get("Time");
		}
		fillData(time, PAGE_ITEM_NUM);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
	private void ShowEmptyDataView(boolean isShow){
		if(isShow){
			empty_data.setVisibility(View.VISIBLE);
		}else{
			empty_data.setVisibility(View.GONE);
		}
	}
}
