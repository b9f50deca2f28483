/*
 * Lists lesson plans grouped by type. On creation it requests the type names, adds one radio
 * button per name to a horizontal category bar and checks the first, which loads that type's first
 * page into a pull-to-refresh list. Each type's rows are kept in categoryMap keyed by type name,
 * and the single adapter is pointed at the list of whichever button is checked, so returning to a
 * type shows its stored rows without a new request. Pulling down reloads the first page, pulling
 * up requests the next page starting from the last row's release time, and tapping a row opens the
 * detail screen with its plan id.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TeachingPlan extends ActivityBase implements View.OnClickListener,AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private Button tit_back;
	private TextView tit_txt;
	private RadioGroup rgCategory;
	private PullToRefreshListView prlvShowInfo;
	private TextView empty_data;
	/**
	 * Stays null until at least one type has arrived.
	 */
	private MAdapter mAdapter;
	/**
	 * Page size sent as PageNum on every list request.
	 */
	private final String PAGE_ITEM_NUM = "20";//分页数据量
	/**
	 * Maps a type name to its row list; each row holds LESSONPLANID, NEWSSUMMARY, NEWSTITLE and
	 * RELEASETIME strings. A list is created on a type's first selection and then filled in place
	 * by requests.
	 */
	private Map<String,List<Map<String,Object>>> categoryMap;
	/**
	 * 创建页面调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载视图
		findView();
		// The map must exist before the type request returns, because checking the first button
		// reads it.
		categoryMap = new HashMap<String, List<Map<String,Object>>>();
		fillCategoryData();	
	}
	/**得到控件*/
	private void findView(){
		setContentView(R.layout.activity_teaching_plan);
		tit_back = (Button)findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView)findViewById(R.id.backlog_tit_txt);
		rgCategory = (RadioGroup) findViewById(R.id.rgCategory);
		prlvShowInfo = (PullToRefreshListView) findViewById(R.id.activity_teaching_plan_prlv);
		empty_data = (TextView) findViewById(R.id.empty_data);
		
		tit_txt.setText("教案");
		
		tit_back.setOnClickListener(this);
		prlvShowInfo.setOnItemClickListener(this);
		
		
	}
	/**
	 * 获得各个大类数据
	 */
	private void fillCategoryData(){
		// Sent without parameters; a response whose m_istatus is not 1, or that fails to parse,
		// adds no buttons and is dropped.
		Client.post("findLessonPlanType", null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					//解析json
					JSONObject response = new JSONObject(new String(responseBody));
					if(response.getInt("m_istatus") == 1){
						JSONArray arr = response.getJSONArray("m_object");
						for(int i=0;i<arr.length();i++){
						JSONObject obj = arr.getJSONObject(i);
						addCategory(obj.getString("TypeName"));
						}
						// The adapter and refresh listener are installed before the first button
						// is checked, because checking it runs onCheckedChanged, which uses
						// mAdapter.
						if(rgCategory.getChildCount() > 0){
							mAdapter = new MAdapter(TeachingPlan.this);
							prlvShowInfo.setAdapter(mAdapter);
							prlvShowInfo.setOnRefreshListener(TeachingPlan.this);
							((RadioButton)rgCategory.getChildAt(0)).setChecked(true);
						}
					}
				} catch (Exception e) {
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers,responseBody, error,TeachingPlan.this);
				
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the empty view shows whenever no type
				// buttons exist.
				ShowEmptyDataView(rgCategory.getChildCount() <= 0);
			}
		});
	}
	/**
	 * 动态添加一个大类button
	 * @param name 大类名称
	 */
	private void addCategory(String name){
		// A null name adds no button.
		if(name != null){
			RadioButton rb =  new RadioButton(this);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(AndroidUtils.dip2px(this, 11), 0, AndroidUtils.dip2px(this, 11), 0);
			rb.setLayoutParams(lp);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setGravity(Gravity.CENTER);
			rb.setTextColor(Color.parseColor("#B33636"));
			rb.setBackgroundResource(R.drawable.button_bg_selector);
			rb.setText(name);
			// The tag holds the type name; the checked handler and both pull handlers read it back
			// as the categoryMap key.
			rb.setTag(name);
			rb.setOnCheckedChangeListener(this);
			if(rgCategory!=null){
				rgCategory.addView(rb);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == tit_back){
			finish();	
		}
	}

	/*****************大类改变********************/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// Opaque white is used for the checked button.
			buttonView.setTextColor(Color.WHITE);
			this.centerShow(buttonView);
			//刷新状态
			prlvShowInfo.onRefreshComplete();
			//记录当前显示的是哪个大类，用于刷新改大类
			prlvShowInfo.setTag(buttonView.getTag());
			//判断该大类对应的数据是否为空
			List<Map<String, Object>> tList = categoryMap.get(buttonView.getTag());
			// First visit: register an empty list, point the adapter at it and fetch the first
			// page into that same list, so the rows appear once the callback notifies the adapter.
			if(tList==null){
				tList = new ArrayList<Map<String,Object>>();
				categoryMap.put((String)buttonView.getTag(), tList);
				//设置适配器数据源
				mAdapter.setData(tList);
				ShowEmptyDataView(mAdapter.getCount() <= 0);
				fillCategoryItemData((String)buttonView.getTag(), null, PAGE_ITEM_NUM, tList);
			}else{
				//该大类数据不为空，直接显示
				mAdapter.setData(tList);	
				ShowEmptyDataView(mAdapter.getCount() <= 0);
			}
			
		}else{
			// An unchecked button returns to the default red text.
			buttonView.setTextColor(Color.parseColor("#B33636"));
		}
	}
	
	
	/**
	 * 获取加载该大类的列表数据
	 * @param id 大类id
	 * @param time 时间，作为页面分页起点
	 * @param PageNum 每页条数，默认20
	 * @param data datalist引用，用于直接填充数据
	 */
	private void fillCategoryItemData(final String id,final String time,final String PageNum,final List<Map<String,Object>> data){
		RequestParams params = new RequestParams();//参数集
		params.put("TypeName", id);
		params.put("PageNum", PageNum);
		// With time null this is a first-page load, and success clears data before adding, so a
		// pull-down replaces the rows; with a time, NewsDate is sent and rows are appended.
		if(time != null){
			params.put("NewsDate", time);
		}
		Client.post("findLessonPlanList", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if(response.getInt("m_istatus") == 1){
						if(time == null){
							data.clear();
						}
						JSONArray arr = response.getJSONArray("m_object");
						// getString throws when an element lacks one of the four keys; rows added
						// before that stay in data, and the catch still notifies so they are
						// shown.
						for(int i=0;i<arr.length();i++){
							//添加数据
							Map<String, Object> tMap = new HashMap<String, Object>();
							JSONObject obj = arr.getJSONObject(i);
							tMap.put("LESSONPLANID", obj.getString("LESSONPLANID"));
							tMap.put("NEWSSUMMARY", obj.getString("NEWSSUMMARY"));
							tMap.put("NEWSTITLE", obj.getString("NEWSTITLE"));
							tMap.put("RELEASETIME", obj.getString("RELEASETIME"));
							data.add(tMap);
						}
						// The adapter's override of this call also updates the empty view.
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					mAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers,responseBody, error,TeachingPlan.this);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the pull animation whether the request succeeded or failed.
				prlvShowInfo.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}
	
	
	/*********************下拉刷新**********************/
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The tag is null until a type has been checked, in which case the refresh just ends.
		String id = (String) refreshView.getTag();
		if(id != null){
			fillCategoryItemData(id,null,PAGE_ITEM_NUM,categoryMap.get(id));
		}else{
			prlvShowInfo.onRefreshComplete();
		}
		
	}
	
	/*********************上拉加载**********************/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String id = (String) refreshView.getTag();
		if(id != null){
			List<Map<String,Object>> data = categoryMap.get(id);
			String time = null;
			// With 20 loaded rows, row 19's RELEASETIME becomes NewsDate for the next page; with
			// no rows, time stays null and the call acts as a first-page reload.
			if(data.size()>0){
				time = (String)data.get(data.size()-1).get("RELEASETIME");
			}
			fillCategoryItemData(id,time,PAGE_ITEM_NUM,data);
		}else{
			prlvShowInfo.onRefreshComplete();
		}
		
	}
	
	
	/*********************工具方法**********************/
	/**点击Button居中显示
	 * @param view 子控件分本身*/
	private void centerShow(CompoundButton view) {
		if(view != null){
			// The button's parent is the radio group, whose parent is expected to be the scroll
			// view; other layouts skip centering. Example: a 720-wide scroll view and a button at
			// left 900 with width 200 give centers 360 and 1000, so it scrolls to 640.
			ViewParent vp = view.getParent().getParent();
			if(vp != null && vp instanceof HorizontalScrollView){
				HorizontalScrollView sv = (HorizontalScrollView) vp;
				int vgCenter = sv.getWidth()/2;
				int vCenter = view.getLeft()+view.getWidth()/2;
				sv.smoothScrollTo(vCenter-vgCenter, 0);
			}
		}
	}
	/**
	 * 设置显示暂无信息页面
	 * @param isShow true：显示  false：隐藏
	 */
	private void ShowEmptyDataView(boolean isShow){
		if(isShow){
			empty_data.setVisibility(View.VISIBLE);
		}else{
			empty_data.setVisibility(View.GONE);
		}
	}
	/*************item点击**********************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Rows reporting id -1 are skipped; any other id equals the adapter position, because
		// getItemId returns position, so it indexes the current list directly.
		if(id>-1){
			Intent intent = new Intent();
			intent.putExtra("LESSONPLANID", (String)mAdapter.getItem((int) id).get("LESSONPLANID"));
			intent.setClass(TeachingPlan.this, TeachingPlanDetail.class);
			startActivity(intent);
		}
	}
	/*************数据适配器**********************/
	private class MAdapter extends BaseAdapter {
		private List<Map<String,Object>> dataList;
		private LayoutInflater mInflater;
		private Context mContext;
		
		public MAdapter(Context context) {
			mContext = context;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// dataList stays null until setData is first called with a list.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled rows reuse the holder stored in their tag instead of repeating
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_teaching_plan, null);
				vh = new ViewHolder();
				vh.ivNewFlag = (ImageView) convertView.findViewById(R.id.ivNewFlag);
				vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				vh.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			//数据装载
			vh.tvTitle.setText((CharSequence) getItem(position).get("NEWSTITLE"));
			vh.tvSummary.setText((CharSequence) getItem(position).get("NEWSSUMMARY"));
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Every data change also toggles the empty view, so request callbacks need not do it
			// themselves.
			super.notifyDataSetChanged();
			ShowEmptyDataView(getCount() <= 0);
		}
		
		/**
		 * 更新数据
		 */
		public void setData(List<Map<String, Object>> data){
			// A null list is ignored and the previous list stays shown. notifyDataSetInvalidated
			// does not pass through the override above, so callers of setData update the empty
			// view themselves.
			if(data !=null){
				dataList = data;
				notifyDataSetInvalidated();
			}
		}
		/**
		 * 获取对应的数据源
		 */
		public List<Map<String, Object>> getData(){
			return dataList;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag.
	 */
	private class ViewHolder {
		TextView tvSummary;
		TextView tvTitle;
		ImageView ivNewFlag;
	}
	
	
}
