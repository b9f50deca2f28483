/*
 * Lists the kindergarten's on-demand videos, grouped by video type. onCreate reads the
 * kindergarten id from the user_info preferences and requests the type list, which adds one
 * RadioButton per type with the type id in its tag; checking the first button starts the flow.
 * Each check moves the list's tag to that id and points the single MAdapter at that type's row
 * list in categoryMap, fetching the first page only the first time a type is opened. Pull down
 * reloads the checked type from scratch, pull up appends rows requested with the last row's
 * VIDEODATE, and tapping a row opens VODDetail with its VIDEOID.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.view.dialog.UploadSelectDialog;
import com.galnefen.pulltorefresh.library.PullToRefreshBase;
import com.galnefen.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点播视频
 */
public class VideoOnDemand extends ActivityBase implements View.OnClickListener,
		AdapterView.OnItemClickListener , CompoundButton.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final int REQUEST_CODE_SELECT_PERSONAL = 2;
	private TextView mUpload;// 上传
	private Button tit_back;
	private TextView tit_txt;
	private RadioGroup rgCategory;

	private TextView empty_data;
	private PullToRefreshListView prlvShowInfo;
	private MAdapter mAdapter;
	/**
	 * Sent as PageNum with every list request, both the first load of a type and each pull up.
	 */
	private final String PAGE_ITEM_NUM = "20";//每页数量
	/**
	 * Rows loaded so far, keyed by VideoTypeId; each list object is shared with MAdapter while its
	 * type is checked and is filled in place by fillCategoryItemData.
	 */
	private Map<String, List<Map<String, Object>>> categoryMap;
	private UploadSelectDialog mUploadSelectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		categoryMap = new HashMap<String, List<Map<String, Object>>>();
		SharedPreferences sp = getSharedPreferences("user_info",
				MODE_PRIVATE);
		String kindgarten_Id = sp.getString("kindgarten_id", null);
		fillCategoryData(kindgarten_Id);
	}

	private void findView() {
		setContentView(R.layout.activity_vod);
		
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		rgCategory = (RadioGroup) findViewById(R.id.rgCategory);
		prlvShowInfo = (PullToRefreshListView) findViewById(R.id.prlvShowInfo);
		empty_data = (TextView )findViewById(R.id.empty_data);
		mUpload = (TextView)findViewById(R.id.upload);
		tit_txt.setText(getResources().getString(R.string.video_on_demand));
		tit_back.setOnClickListener(this);
		prlvShowInfo.setOnItemClickListener(this);
		mUpload.setOnClickListener(this);
	}
	
	/**
	 * Builds the category bar from the server's type list; a JSON error stops the loop, and any
	 * buttons already added stay.
	 */
	private void fillCategoryData(String KindId){
		RequestParams params = new RequestParams();
		params.put("KindId",KindId);
		Client.post("findKindVideoType", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					JSONObject jsonItem = new JSONObject(new String(responseBody));
					if (jsonItem.getInt("m_istatus") == 1) {
						JSONArray arr = jsonItem.getJSONArray("m_object");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							addCategory(obj.getString("VideoTypeName"), obj.getString("VideoTypeId"));
						}
						// The adapter and refresh listener are set up before the first button is
						// checked because setChecked fires onCheckedChanged at once, which calls
						// mAdapter.setData and starts the first list request.
						if (rgCategory.getChildCount() > 0) {
							mAdapter = new MAdapter(VideoOnDemand.this);
							prlvShowInfo.setAdapter(mAdapter);
							prlvShowInfo.setOnRefreshListener(VideoOnDemand.this);
							((RadioButton)rgCategory.getChildAt(0)).setChecked(true);
						}
					}
				} catch (Exception e) {}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, VideoOnDemand.this);
			}
			
			@Override
			public void onFinish() {
				// Runs after success and after failure, so the empty hint shows whenever no type
				// button was added.
				super.onFinish();
				//无状态视频列表为空的情况
				ShowEmptyDataView(rgCategory.getChildCount() > 0 ? false : true);
			}
			
		});
	}
	
	/**
	 * Types missing a name or an id get no button; the id is kept in the tag, where
	 * onCheckedChanged and the pull handlers read it back.
	 */
	private void addCategory(String name, String id) {
		if (name == null || id == null) {
			return;
		}
		RadioButton rb = new RadioButton(this);
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(AndroidUtils.dip2px(this, 11), 0, AndroidUtils.dip2px(this, 11), 0);
		rb.setLayoutParams(lp);
		rb.setButtonDrawable(android.R.color.transparent);
		rb.setGravity(Gravity.CENTER);
		// Unchecked text color; onCheckedChanged switches a checked button to white and back to
		// this color when unchecked.
		rb.setTextColor(Color.parseColor("#B33636"));
		rb.setBackgroundResource(R.drawable.button_bg_selector);
		rb.setText(name);
		rb.setTag(id);
		rb.setOnCheckedChangeListener(this);
		if (rgCategory != null) {
			rgCategory.addView(rb);
		}
	}
	
	/**
	 * Scrolls the category bar so the checked button sits mid-screen, but only when the button's
	 * grandparent (the RadioGroup's parent) is a HorizontalScrollView.
	 */
	private void centerShow(CompoundButton  view) {
		if (view == null) {
			return;
		}
		ViewParent vp = view.getParent().getParent();
		if (vp != null && vp instanceof HorizontalScrollView) {
			HorizontalScrollView sv = (HorizontalScrollView)vp;
			// Example: a scroll view 400 px wide and a button at left 500 that is 100 px wide give
			// vCenter 550 and vgCenter 200, so the scroll goes to x 350, which puts the button's
			// center at the middle of the view.
			int vgCenter = sv.getWidth() / 2;
			int vCenter = view.getLeft() + view.getWidth() / 2;
			sv.smoothScrollTo(vCenter - vgCenter, 0);
		}
	}
	
	/**
	 * Fetches one page of videos for a type into data, the list cached under that type in
	 * categoryMap. A null time means a first page: the old rows are cleared on success. A non-null
	 * time is sent as VideoDate and the new rows are appended. Rows land in the list they were
	 * requested for, even if another type is checked by the time the reply arrives.
	 */
	private void fillCategoryItemData(String VideoTypeId,String time,final String PageNum,final List<Map<String, Object>> data) {
		RequestParams params = new RequestParams();
		SharedPreferences sp = getSharedPreferences("user_info",MODE_PRIVATE);
		String kindgarten_Id = sp.getString("kindgarten_id", null);
		params.put("KindId",kindgarten_Id);
		params.put("VideoTypeId",VideoTypeId);
		if (time != null) {
			params.put("VideoDate",time);
		}
		params.put("PageNum",PageNum);
		Client.post("findKindVideoList", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus") == 1) {
						// Clearing only after a successful reply keeps the old rows on screen when
						// a pull-down reload fails.
						if (time == null) {
							data.clear();
						}
						JSONArray arr = response.getJSONArray("m_object");
						for (int i = 0; i < arr.length(); i++) {
							Map<String, Object> tMap = new HashMap<String, Object>();
							JSONObject obj = arr.getJSONObject(i);
							tMap.put("N", obj.optString("N"));
							tMap.put("VIDEODATE", obj.optString("VIDEODATE"));
							tMap.put("VIDEOURL", obj.optString("VIDEOURL"));
							tMap.put("PHOTOURLMIN", obj.optString("PHOTOURLMIN"));
							tMap.put("VIDEOTITILE", obj.optString("VIDEOTITILE"));
							tMap.put("PHOTOURL", obj.optString("PHOTOURL"));
							tMap.put("VIDEOID", obj.optString("VIDEOID"));
							data.add(tMap);
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Notifying even after a parse error shows the rows added before the error and
					// refreshes the empty hint through MAdapter.notifyDataSetChanged.
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, VideoOnDemand.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the pull indicator after both success and failure.
				prlvShowInfo.onRefreshComplete();
			}
			
		});
	}
	
	//设置无数据时空提示视图,
	//isShow 显示的条件
	private void ShowEmptyDataView(boolean isShow){
		if (isShow) {
			empty_data.setVisibility(View.VISIBLE);
		} else {
			empty_data.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			finish();
			break;
		case R.id.upload:
			startActivity(new Intent(this,UploadVideoActivity.class));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so data is only read when the result is
		// RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_PERSONAL:
			ArrayList<ClassMembersInfo> membersInfos = data.getParcelableArrayListExtra("key_result_selected_class_members");
			// The selected members are forwarded to UploadVideoActivity only when at least one was
			// chosen.
			if (membersInfos != null && membersInfos.size() > 0) {
				Intent intent = new Intent(this, UploadVideoActivity.class);
				intent.putParcelableArrayListExtra("KEY_CLASS_MEMBERS_DATA", membersInfos);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// MAdapter.getItemId returns the row's index in its own list, so id indexes the data
		// directly; rows that report a negative id are ignored.
		if (id > -1) {
			Intent intent = new Intent(this,VODDetail.class);
			intent.putExtra("VIDEOID", (String)mAdapter.getItem((int)id).get("VIDEOID"));
			startActivity(intent);
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list's tag holds the checked type's id, set in onCheckedChanged; it stays null until
		// a type is checked, and then the indicator is simply stopped.
		String id = (String)refreshView.getTag();
		if (id != null) {
			fillCategoryItemData(id,null,PAGE_ITEM_NUM,categoryMap.get(id));
		} else {
			prlvShowInfo.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String id = (String)refreshView.getTag();
		if (id != null) {
			List<Map<String, Object>> data = categoryMap.get(id);
			// The last loaded row's VIDEODATE is the cursor for the next page. With an empty list
			// time stays null, so a pull up acts like a first-page reload.
			String time = null;
			if(data.size() > 0){
				time = (String)data.get(data.size() - 1).get("VIDEODATE");
			}
			fillCategoryItemData(id,time,PAGE_ITEM_NUM,data);
		} else {
			prlvShowInfo.onRefreshComplete();
		}
	}

	/**
	 * Shows the row list of the checked type; setData swaps in the cached list of another type,
	 * and one adapter serves every type.
	 */
	private class MAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<Map<String, Object>> dataList;

		public MAdapter(Context mContext) {
			this.mContext = mContext;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Before the first setData, dataList is null and the list counts as empty.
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
			// Rows are inflated once and then reused through the ViewHolder kept in the view's
			// tag, so findViewById runs only for new rows.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_vod, null);
				vh = new ViewHolder();
				vh.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
				vh.tvTextTitle = (TextView) convertView.findViewById(R.id.tvTextTitle);
				vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tvTextTitle.setText((String)getItem(position).get("VIDEOTITILE"));
			vh.tvTime.setText((String)getItem(position).get("VIDEODATE"));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.photo_loading)
			.showImageForEmptyUri(R.drawable.photo_error).cacheInMemory(true)
			.cacheOnDisc(true).build();
			// Thumbnails load asynchronously, with a loading placeholder and an error image when
			// the URL is empty, and are cached in memory and on disc.
			ImageLoader.getInstance().displayImage(getItem(position).get("PHOTOURLMIN").toString(), vh.ivPicture,options);
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			ShowEmptyDataView(getCount() > 0 ? false : true );
		}

		/**
		 * A null list is ignored, so the adapter keeps showing the previous type's rows.
		 */
		public void setData(List<Map<String, Object>> data) {
			if (data == null) {
				return;
			}
			this.dataList = data;
			this.notifyDataSetInvalidated();
		}

		public List<Map<String, Object>> getData() {
			return dataList;
		}

	}

	private class ViewHolder {
		ImageView ivPicture;
		TextView tvTextTitle;
		TextView tvTime;
	}

	
	/**
	 * RadioGroup unchecks the previously checked button, which arrives here with isChecked false
	 * and gets its red text back.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			buttonView.setTextColor(Color.WHITE);
			centerShow(buttonView);
			// Stops any pull indicator left running by the previous type, whose reply would
			// otherwise finish it later.
			prlvShowInfo.onRefreshComplete();
			prlvShowInfo.setTag(buttonView.getTag());
			List<Map<String, Object>> tList = categoryMap.get(buttonView.getTag());
			// The first time a type is opened, an empty list is cached and shown, then its first
			// page is requested; later checks reuse the cached rows with no request.
			if (tList == null) {
				tList = new ArrayList<Map<String, Object>>();
				categoryMap.put((String)buttonView.getTag(),tList);
				mAdapter.setData(tList);
				ShowEmptyDataView(mAdapter.getCount() > 0 ? false : true);
				fillCategoryItemData((String)buttonView.getTag(),null,PAGE_ITEM_NUM,tList);
			} else {
				mAdapter.setData(tList);
				ShowEmptyDataView(mAdapter.getCount() > 0 ? false : true);
			}
		} else {
			buttonView.setTextColor(Color.parseColor("#B33636"));
		}
	}
}
