/*
 * Shows one class's daily record sheet for a chosen date. On create and after each date pick,
 * fillData posts a validate request, and the reply's status decides whether the editable list (map
 * rows in a SimpleAdapter) or the stored rows (RecordListItem in CheckedDone) fill the ListView.
 * The shared field isAttendance, set from that reply, then drives the button's label, whether a
 * button click submits or deletes the day's data, and what the detail screen is told. Tapping a
 * row hands a map to RecordContents through App's data store, and on return the active list is
 * redrawn. A successful submit or delete reloads through fillData.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.RecordListItem;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.dialog.CalendarDialog;
import com.galnefen.kindergarten.view.dialog.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayRecord extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 请求码 */
	private static final int REQUEST_CODE = 100;
	/** 未点名 */
	static final int UNDO = 1001;
	/** 已点名 */
	static final int DONE = 1002;
	/** 返回 */
	private Button tit_back;
	/** 日期 */
	private TextView tit_txt;
	/** 提交 */
	private TextView btnSubmit;
	/** 暂无数据的文本控件 */
	private TextView tvEmptyData;
	/** 学生列表 */
	private ListView lvStuList;
	/** 布局 */
	private RelativeLayout rlBoxhead;

	/**
	 * Backing rows for the editable list. Each map holds the three keys in from plus
	 * "StuDetailInfo", which carries that student's RecordListItem.
	 */
	private List<Map<String, Object>> srcDataList;
	private SimpleAdapter adapter;
	/**
	 * Paired with to by index: "StuName" goes to tvStuName, "Status" to cbStatus and "Phone" to
	 * tvPhone.
	 */
	private final String[] from = new String[] { "StuName", "Status", "Phone" };
	private final int[] to = new int[] { R.id.tvStuName, R.id.cbStatus,
			R.id.tvPhone };
	
	/**
	 * Backing rows for CheckedDone. parseAlreadyChecked refills this same list object in place.
	 */
	private List<RecordListItem> srcDataListDone;
	private CheckedDone adapterDone;
	/**
	 * 0 means neither list is active. fillData resets it at the start of each request, so the
	 * submit button does nothing until a status 1 or 3 reply sets DONE or UNDO.
	 */
	private int isAttendance = 0;
	//考勤时间
	private String attendanceTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		attendanceTime = format.format(date);
		findView();
		srcDataList = new ArrayList<Map<String, Object>>();
		// The adapter keeps a reference to srcDataList, so parseChecking clears and refills that
		// list instead of replacing it.
		adapter = new SimpleAdapter(this, srcDataList,
				R.layout.item_day_record, from, to);
		srcDataListDone = new ArrayList<RecordListItem>();
		adapterDone = new CheckedDone(this, srcDataListDone);
		lvStuList.setOnItemClickListener(this);
		fillData(attendanceTime);
	}

	private void findView() {
		setContentView(R.layout.activity_day_record);
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		tvEmptyData = (TextView) findViewById(R.id.tvEmptyData);
		lvStuList = (ListView) findViewById(R.id.lvStuList);
		rlBoxhead = (RelativeLayout) findViewById(R.id.rlBoxhead);
		tit_txt.setText(attendanceTime);
		tit_back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tit_txt.setOnClickListener(this);
	}
	/**
	 * 查询考勤日期的晨检数据，请求使用的是 {@code attendanceTime}
	 * @param time  例如"2016-02-03"
	 */
	private void fillData(String time) {
		// For status 2, for other statuses and on a JSONException, the value stays 0. The finally
		// runnable then leaves the button text and the header as they were.
		isAttendance = 0;
		RequestParams params = new RequestParams();
		// String concatenation turns a missing preference (null) into the text "null" rather than
		// dropping the parameter.
		params.put("classId", "" + App.SELECTED_CLASS_ID);
		params.put("kindId",
				"" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("userId", "" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("examineType", "2");
		params.put("examineTime", "" + attendanceTime);

		// Callbacks run in the order onStart, then onSuccess or onFailure. The dialog is shown in
		// onStart and closed in onSuccess's finally block or in onFailure.
		Client.post("validateExamineTime", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							// Status 1 means the day is already recorded, and the stored rows are
							// shown. Status 3 means it still needs recording, and the editable
							// list is shown. Any other status clears the list's adapter.
							if(response.getInt("m_istatus") == 1){ //晨检已添加，按钮变为重打
								ShowToast.showToast(DayRecord.this, "" + response.getString("m_strMessage"), Gravity.BOTTOM);
								
								JSONArray ja = response.getJSONArray("m_object");
								parseAlreadyChecked(ja);
								lvStuList.setAdapter(adapterDone);
								adapterDone.notifyDataSetInvalidated();
								isAttendance = DONE;
							}else if(response.getInt("m_istatus") == 2){
								ShowToast.showToast(DayRecord.this, "该日期被设置为放假", Gravity.NO_GRAVITY);
								lvStuList.setAdapter(null);
							}else if(response.getInt("m_istatus") == 3){ //需要晨检，按钮为提交
								//解析并添加到srcDataList
								JSONArray ja = response.getJSONArray("m_object");
								parseChecking(ja);

								lvStuList.setAdapter(adapter);
								adapter.notifyDataSetInvalidated();
								isAttendance = UNDO;
							}
							else{
								//没有晨检数据
								ShowToast.showToast(DayRecord.this, "晨检信息未添加，请添加晨检信息",
										Gravity.BOTTOM);
								lvStuList.setAdapter(null);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showToast(DayRecord.this, "服务器出现异常，请联系管理员",
									Gravity.BOTTOM);
						} finally {
							// Runs for every status and for parse errors, so the dialog opened in
							// onStart is always closed on a reply.
							progressDialog.dismiss();
							// 主线程更新UI
							btnSubmit.post(new Runnable() {

								@Override
								public void run() {
									// Reads isAttendance when the runnable executes, after the
									// branch above has set it.
									if(isAttendance == UNDO){
										btnSubmit.setText("提交");
										rlBoxhead.setVisibility(View.VISIBLE);
									}else if(isAttendance == DONE){
										btnSubmit.setText("重打");
										rlBoxhead.setVisibility(View.GONE);
									}
								}
								
							});
						}
					}
					
					@Override
					public void onStart() {
						super.onStart();
						// Guarded because cancleSubmit's success calls fillData while its own
						// dialog is still open. The reload reuses that dialog, and this finally
						// block closes it.
						if(!progressDialog.isShowing())
							progressDialog.show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						FailureHandle.failureHandle(statusCode, headers, responseBody, error, DayRecord.this);
					}
					
				});
	}
	/**
	 * 已经点名后解析ja数组保存到{@code srcDataListDone}集合中
	 * @param ja
	 */
	private void parseAlreadyChecked(JSONArray ja){
		// Clearing first makes a reload replace the rows instead of appending. A row missing any
		// key below throws at getString, is logged and skipped, so the list can be shorter than
		// ja.
		srcDataListDone.clear();
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				RecordListItem item = new RecordListItem();
				item.setContact(jo.getString("URGENTNAME"));
				item.setContactPhone(jo.getString("URGENTMOBILEPHONE"));
				item.setStuId(jo.getString("STUDENTID"));
				item.setStuName(jo.getString("STUDENTNAME"));
				item.setDisciplineState(jo.getString("EXAMINEPOLITENESS"));
				item.setEatState(jo.getString("EXAMINEEAT"));
				item.setHealthState(jo.getString("EXAMINEHEALTH"));
				item.setNoonState(jo.getString("EXAMINENOONCHECK"));
				item.setSleepState(jo.getString("EXAMINESLEEP"));
				item.setStudyState(jo.getString("EXAMINETEACH"));
				item.setWaterState(jo.getString("EXAMINEWATER"));
				item.setExsocial(jo.getString("EXSOCIAL"));
				item.setRemark(jo.getString("REAMRKS"));
				srcDataListDone.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 需要点名时解析ja数组保存到{@code srcDataList}集合中
	 * @param ja
	 */
	private void parseChecking(JSONArray ja){
		srcDataList.clear();
		for (int i = 0; i < ja.length(); i++) {
			try {
				// Only identity and contact fields are read here. The item's state fields are left
				// unset in this method.
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject jo = ja.getJSONObject(i);
				RecordListItem item = new RecordListItem();
				
				item.setContact(jo.getString("URGENTNAME"));
				item.setContactPhone(jo.getString("URGENTMOBILEPHONE"));
				item.setStuId(jo.getString("STUDENTID"));
				item.setStuName(jo.getString("STUDENTNAME"));

				map.put(from[0], item.getStuName());
				// SimpleAdapter binds a Boolean to the Checkable cbStatus, so every new row starts
				// unchecked.
				map.put(from[1], false);
				map.put(from[2], item.getContactPhone());
				//这里为了统一自定义一个map保存对应item的明细信息
				map.put("StuDetailInfo", item);
				srcDataList.add(map);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 *	提交记录 
	 */
	private void submitRecordData() {
		RequestParams params = new RequestParams();
		JSONArray ja = new JSONArray();
		// Walks rows through the adapter, which serves srcDataList. Rows without "StuDetailInfo"
		// are skipped, and a row whose put fails is logged and left out. With two students,
		// jsonData becomes the text of a two-object array.
		for (int i = 0; i < adapter.getCount(); i++) {
			RecordListItem itemDetail = (RecordListItem) ((Map<String, Object>)adapter.getItem(i)).get("StuDetailInfo");
			if(itemDetail != null){
				JSONObject jo = new JSONObject();
				try {
					jo.put("EXAMINENOONCHECK", itemDetail.getNoonState());
					jo.put("EXAMINEPOLITENESS", itemDetail.getDisciplineState());
					jo.put("EXAMINEHEALTH", itemDetail.getHealthState());
					jo.put("EXAMINEEAT", itemDetail.getEatState());
					jo.put("STUDENTID", itemDetail.getStuId());
					jo.put("EXAMINETEACH", itemDetail.getStudyState());
					jo.put("EXAMINESLEEP", itemDetail.getSleepState());
					jo.put("EXAMINEWATER", itemDetail.getWaterState());
					jo.put("STUDENTNAME", itemDetail.getStuName());
					jo.put("EXSOCIAL", itemDetail.getExsocial());
					jo.put("REMARKS", itemDetail.getRemark());
					ja.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		params.put("userId", "" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("classId", "" + App.SELECTED_CLASS_ID);
		params.put("kindId", "" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("examineTime", "" + attendanceTime);
		params.put("jsonData", "" + ja);

		Client.post("oneDayExamineAddNew", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// The dialog is closed here and reopened by fillData's request for the reload.
					progressDialog.dismiss();
					ShowToast.showToast(DayRecord.this, response.getString("m_strMessage"),
							Gravity.NO_GRAVITY);
					//成功后重置状态和界面
					fillData(attendanceTime);
				} catch (JSONException e) {
					e.printStackTrace();
					fillData(attendanceTime);
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// No isShowing guard here, unlike fillData's onStart.
				progressDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, DayRecord.this);
			}
			
		});
	}
	/**
	 * 签到完成后点击"重打"按钮
	 */
	private void cancleSubmit(){
		RequestParams params = new RequestParams();
		params.put("userId", "" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("classId", "" + App.SELECTED_CLASS_ID);
		params.put("kindId", "" + this.getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("examineTime", attendanceTime);

		Client.post("oneDayExamineDataDel", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// The dialog is not dismissed here. The reload's onStart finds it showing
						// and keeps it, and fillData's finally block closes it.
						fillData(attendanceTime);
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						FailureHandle
								.failureHandle(statusCode, headers, responseBody, error,
										DayRecord.this);
					}

				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			this.finish();
			break;

		case R.id.backlog_tit_txt:
			this.showSelectDateDialog();
			break;

		case R.id.btnSubmit:
			// When isAttendance is 0, a click on the button does nothing.
			if(isAttendance == UNDO){
				this.submitRecordData();
			}else if(isAttendance == DONE){
				this.cancleSubmit();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both adapters return the position as the item id, so id is used below directly as a row
		// index.
		if(id > -1){
			ListAdapter currentAdapter = lvStuList.getAdapter();
			//跳转到该学生的详情页面
			Intent intent = new Intent(DayRecord.this, RecordContents.class);
			intent.putExtra("attendanceTime", attendanceTime);
			intent.putExtra("attendance", isAttendance);
			// Which payload is sent depends on the ListView's current adapter, not on
			// isAttendance. With no adapter set (after status 2 or an unknown status), the method
			// returns without opening the detail screen.
			if(currentAdapter instanceof SimpleAdapter){
			// The row map itself is stored, so the detail screen and this list share it.
			App.getInstance().putData("DayRecordStuInfo", (Map<String, Object>)adapter.getItem((int)id));
			}else if(currentAdapter instanceof CheckedDone){
				// Stored rows are wrapped in a map with the same "StuName", "Phone" and
				// "StuDetailInfo" keys as editable rows, so the detail screen reads one shape.
				// This map has no "Status" key.
				RecordListItem item = adapterDone.getItem((int)id);
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put(from[0], item.getStuName());
				itemMap.put(from[2], item.getContactPhone());
				itemMap.put("StuDetailInfo", item);
				App.getInstance().putData("DayRecordStuInfo", itemMap);
			}else{
				return;
			}
			startActivityForResult(intent, REQUEST_CODE);
			this.overridePendingTransition(R.anim.fast_slide_left_in, R.anim.fast_slide_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RecordContents.RESULT_OK_CODE for this request counts. The lists are just
		// redrawn, since no row data comes back in the intent.
		if(resultCode == RecordContents.RESULT_OK_CODE && requestCode == REQUEST_CODE){
			//返回数据的处理
			if(data.getIntExtra("attendance", 0) == UNDO){
				adapter.notifyDataSetChanged();
			}else if(data.getIntExtra("attendance", 0) == DONE){
				adapterDone.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 已经点名完成后，显示的adapter
	 *
	 */
	private class CheckedDone extends BaseAdapter{
		
		/**
		 * Holds the activity's srcDataListDone by reference, so refills in parseAlreadyChecked
		 * show after a notify call.
		 */
		private List<RecordListItem> dataSrc;
		private LayoutInflater inflater;
		private Context context;
		
		public CheckedDone(Context context, List<RecordListItem> dataSrc){
			this.context = context;
			this.dataSrc = dataSrc;
			this.inflater = LayoutInflater.from(context);
			// Writes the outer class's colorEven and colorOdd. Those fields are set only here,
			// when onCreate builds this adapter. The eight-digit form is alpha then RGB, so odd
			// rows are fully transparent.
			colorEven = Color.parseColor("#8FFDF7EE");
			colorOdd = Color.parseColor("#00000000");
		}
		
		@Override
		public int getCount() {
			// A null source list counts as empty instead of throwing.
			return dataSrc != null ? dataSrc.size() : 0;
		}

		@Override
		public RecordListItem getItem(int position) {
			return dataSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				vh = new ViewHolder();
				// Inflated without a parent. The holder's lookups are cached through the view's
				// tag, so recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.item_day_record_done, null);
				vh.llAll = (LinearLayout) convertView.findViewById(R.id.llAll);
				vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
				vh.tvEat = (TextView) convertView.findViewById(R.id.tvEat);
				vh.tvWarter = (TextView) convertView.findViewById(R.id.tvWarter);
				vh.tvStudy = (TextView) convertView.findViewById(R.id.tvStudy);
				vh.tvNoon = (TextView) convertView.findViewById(R.id.tvNoon);
				vh.tvHealth = (TextView) convertView.findViewById(R.id.tvHealth);
				vh.tvSleep = (TextView) convertView.findViewById(R.id.tvSleep);
				vh.tvDiscipline = (TextView) convertView.findViewById(R.id.tvDiscipline);
				vh.tvSocialize = (TextView) convertView.findViewById(R.id.tvSocialize);
				vh.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// Set on every call because recycled views keep the previous row's background.
			// Positions 0, 2 and 4 get the tint, and 1, 3 and 5 stay transparent.
			if((position % 2) == 0){
				vh.llAll.setBackgroundColor(colorEven);
			}else{
				vh.llAll.setBackgroundColor(colorOdd);
			}
			RecordListItem item = getItem(position);
			// Concatenation turns a null name into "null". The loop puts a newline between
			// characters, so a three-character name becomes three lines with two breaks, and an
			// empty name gives empty text.
			String name = item.getStuName() + "";
			StringBuffer sBuffer = new StringBuffer();
			for(int i = 0; i < name.length(); i++){
				sBuffer.append(name.charAt(i));
				if(i < name.length() - 1)
					sBuffer.append("\n");
			}
			vh.tvName.setText(sBuffer);
			vh.tvEat.setText("用餐:" + item.getEatState());
			vh.tvWarter.setText("饮水:" + item.getWaterState());
			vh.tvStudy.setText("学习:" + item.getStudyState());
			vh.tvNoon.setText("午检:" + item.getNoonState());
			vh.tvHealth.setText("卫生:" + item.getHealthState());
			vh.tvSleep.setText("睡眠:" + item.getSleepState());
			vh.tvDiscipline.setText("纪律:" + item.getDisciplineState());
			vh.tvSocialize.setText("社交:" + item.getExsocial());
			vh.tvRemark.setText(item.getRemark());
			return convertView;
		}
		
	}
	
	/**
	 * Cached child views for one CheckedDone row, stored as that row's tag.
	 */
	private class ViewHolder{
		LinearLayout llAll;
		TextView tvName;
		TextView tvEat;
		TextView tvWarter;
		TextView tvStudy;
		TextView tvNoon;
		TextView tvHealth;
		TextView tvSleep;
		TextView tvDiscipline;
		TextView tvSocialize;
		TextView tvRemark;
	}
	
	/** 用于控制背景色的变量 */
	private int colorEven;
	private int colorOdd;
	
	/**
	 * Shows either the placeholder or the list, never both at once.
	 */
	private void isShowEmptyDataView(boolean show){
		if(show){
			tvEmptyData.setVisibility(View.VISIBLE);
			lvStuList.setVisibility(View.GONE);
		}else{
			tvEmptyData.setVisibility(View.GONE);
			lvStuList.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 显示日历的Dialog，选择日期后查看该日的数据，不能选择今天之后的日期
	 */
	private void showSelectDateDialog() {
		final CalendarDialog dialog = new CalendarDialog(this);
		dialog.setOnClick(new CalendarView.CalendarItemClick() {

			@Override
			public void onClick(Date date) {
				Date nowDay = new Date();
				// yyyyMMdd turns a date into a number that sorts in date order: 20160203 is less
				// than 20160210. Only a later day than today is rejected. The dialog then stays
				// open with a message.
				DateFormat f = new SimpleDateFormat("yyyyMMdd");
				if (Integer.valueOf(f.format(date)) > Integer.valueOf(f
						.format(nowDay))) {
					ShowToast.showToast(DayRecord.this, "不能提前查看考勤", Gravity.BOTTOM);
				} else {
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String day = format.format(date);
					dialog.dismiss();
					// Picking the date already shown just closes the dialog. A different date
					// updates the title and the field, then reloads for that date.
					if (day != null && !day.equals(attendanceTime)) {
						tit_txt.setText(day);
						attendanceTime = day;
						fillData(attendanceTime);
					}
				}
			}
		});
		dialog.show();
	}
}
