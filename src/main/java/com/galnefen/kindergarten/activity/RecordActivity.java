/*
 * Screen where a teacher views, fills in, edits and deletes one day's per-student record (eating,
 * water, sleep, study, health and similar states) for the selected class. Each time the activity
 * starts, localData asks the server about the chosen day, and the status it returns picks one of
 * four screens: a saved record with a cancel button and long-press editing, an unsaved list
 * prefilled with default values and a submit button, a holiday, or missing morning-check data. The
 * chosen day is held in localDay as yyyy-MM-dd; it starts as today and changes only through the
 * calendar dialog opened from the title. Each load rebuilds listData and isShow and hands them to
 * a new RecordAdapter, whose list submitRecord later reads back. A submit, a delete or an accepted
 * one-student edit reloads the day through localData.
 */
package com.galnefen.kindergarten.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.RecordAdapter;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.RecordListItem;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.RecordOneDialog;
import com.galnefen.kindergarten.view.dialog.CalendarDialog;
import com.galnefen.kindergarten.view.dialog.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView title;
	private ListView listV;
	/**
	 * Kept as a field so the date callback can dismiss the same dialog it was opened from.
	 */
	private CalendarDialog dialog;
	private Button back,submit,cancleSubmit;
	private int recordType,classID;
	private String serverDay,localDay;
	/**
	 * One flag per entry of the latest server array, reset to false on each load and passed to the
	 * adapter with listData; its length follows the JSON array even when a row fails to parse and
	 * is left out of listData.
	 */
	boolean isShow[];
	private RecordAdapter recordAdapter;
	/**
	 * Created on the first load, then cleared and refilled in place, so each new adapter and the
	 * long-press handler read this same list object.
	 */
	List<SuperBean> listData = null;
	private boolean isLoading = false;
	
	
	/**
	 * Shows exactly one of the two buttons: submit for an unsaved day, cancel for a saved one. The
	 * holiday and missing-data branches hide both buttons directly instead.
	 */
	private void setSubmitVisiable(boolean isShow){
		if (isShow){
			submit.setVisibility(View.VISIBLE);
			cancleSubmit.setVisibility(View.GONE);
		}else {
			submit.setVisibility(View.GONE);
			cancleSubmit.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads both ids from the user_info preferences on every call; if either is absent, the string
	 * concatenation sends the text null rather than leaving the parameter out.
	 */
	private void localData(){
		RequestParams params = new RequestParams();
		params.put("classId", ""+App.SELECTED_CLASS_ID);
		params.put("kindId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("userId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("examineType", "2");
		params.put("examineTime", ""+localDay);
		Client.post("validateExamineTime", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// Status 1 means the day is already recorded: the server message is shown and
					// the stored rows are loaded read back from m_object.
					if (response.getInt("m_istatus")==1){
						ShowToast.showToast(RecordActivity.this, ""+response.getString("m_strMessage"), Gravity.BOTTOM);
						JSONArray ja = response.getJSONArray("m_object");
						listV.setVisibility(View.VISIBLE);
						aleryChecked(ja);
						
					}else if(response.getInt("m_istatus")==2){
						ShowToast.showToast(RecordActivity.this, "该日期被设置为放假", Gravity.NO_GRAVITY);
						submit.setVisibility(View.GONE);
						cancleSubmit.setVisibility(View.GONE);
						listV.setVisibility(View.GONE);
					}else if(response.getInt("m_istatus")==3){
						JSONArray ja = response.getJSONArray("m_object");
						checking(ja);
						listV.setVisibility(View.VISIBLE);
					}else {
						ShowToast.showToast(RecordActivity.this, "晨检信息未添加，请添加晨检信息", Gravity.BOTTOM);
						listV.setVisibility(View.GONE);
						submit.setVisibility(View.GONE);
						cancleSubmit.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast.showToast(RecordActivity.this, "服务器出现异常，请联系管理员", Gravity.BOTTOM);
				}finally{
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if (!isLoading){
					isLoading = true;
				}
				// The guard keeps an already open dialog, for example one shown by submitRecord
				// just before its reload, from being shown a second time.
				if (!progressDialog.isShowing()){
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, RecordActivity.this);
			}
		});
	}
	
	/**
	 * Builds the unsaved list: name, id and emergency contact come from the server, and every
	 * state is preset to a fixed default text so the teacher only changes the exceptions.
	 * Long-press is removed because an unsaved day has no stored row to update, and the adapter
	 * receives true here where aleryChecked passes false.
	 */
	private void checking(JSONArray ja){
		isShow = new boolean[ja.length()];
		if (listData == null) {
			listData = new ArrayList<SuperBean>();
		} else {
			listData.clear();
		}
		for (int i=0;i<ja.length();i++){
			try {
				JSONObject jo = ja.getJSONObject(i);
				Log.i("jo.String", "***"+jo.toString());
				RecordListItem item = new RecordListItem();
				item.setContact(""+jo.getString("URGENTNAME"));
				item.setContactPhone(""+jo.getString("URGENTMOBILEPHONE"));
				item.setStuId(""+jo.getString("STUDENTID"));
				item.setStuName(""+jo.getString("STUDENTNAME"));
				item.setDisciplineState("好");
				item.setEatState("适量");
				item.setHealthState("好");
				item.setNoonState("正常");
				item.setSleepState("独立");
				item.setStudyState("兴趣高");
				item.setWaterState("很好");
				isShow[i] = false;
				listData.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setSubmitVisiable(true);
		listV.setOnItemLongClickListener(null);
		recordAdapter = new RecordAdapter(RecordActivity.this, listData, isShow, true);
		listV.setAdapter(recordAdapter);
	}
	
	/**
	 * Builds the saved list from the stored state fields, with contact fields left blank.
	 * Long-press then opens a dialog for editing a single student's row.
	 */
	private void aleryChecked(JSONArray ja){
		if (listData == null) {
			listData = new ArrayList<SuperBean>();
		} else {
			listData.clear();
		}
		isShow = new boolean[ja.length()];
		for (int i=0;i<ja.length();i++){
			try {
				JSONObject jo = ja.getJSONObject(i);
				RecordListItem item = new RecordListItem();
				item.setContact("");
				item.setContactPhone("");
				item.setStuId(""+jo.getString("STUDENTID"));
				item.setStuName(""+jo.getString("STUDENTNAME"));
				item.setDisciplineState(""+jo.getString("EXAMINEPOLITENESS"));
				item.setEatState(""+jo.getString("EXAMINEEAT"));
				item.setHealthState(""+jo.getString("EXAMINEHEALTH"));
				item.setNoonState(""+jo.getString("EXAMINENOONCHECK"));
				item.setSleepState(""+jo.getString("EXAMINESLEEP"));
				item.setStudyState(""+jo.getString("EXAMINETEACH"));
				item.setWaterState(""+jo.getString("EXAMINEWATER"));
				// The remark is read from the key spelled REAMRKS, exactly as submitRecord sends
				// its empty placeholder.
				item.setRemark(jo.getString("REAMRKS"));
				isShow[i] = false;
				listData.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setSubmitVisiable(false);
		recordAdapter = new RecordAdapter(RecordActivity.this, listData, isShow, false);
		listV.setAdapter(recordAdapter);
		listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item at the pressed position goes to the dialog; on confirm, the edited item
				// is sent as a single-student update for localDay.
				RecordOneDialog dialog = new RecordOneDialog(RecordActivity.this, (RecordListItem)listData.get(position));
				dialog.setOnSureListener(new RecordOneDialog.onSureListener() {
					
					@Override
					public void onClick(RecordListItem info, View v) {
						updataOneStu(info);
					}
				});
				dialog.show();
				return true;
			}
		});
	}
	
	/**
	 * Has no onStart or onFailure override, so no progress dialog is shown for this request
	 * itself. Only status 1 triggers a reload, while the server message is toasted for every
	 * status.
	 */
	private void updataOneStu(RecordListItem info){
		RequestParams params = new RequestParams();
		params.put("userId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("studentId", ""+info.getStuId());
		params.put("kindId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("classId", ""+App.SELECTED_CLASS_ID);
		params.put("examineDate", ""+localDay);
		params.put("examineEat", ""+info.getEatState());
		params.put("examineWater", ""+info.getWaterState());
		params.put("examineTeach", ""+info.getStudyState());
		params.put("examineNooncheck", ""+info.getNoonState());
		params.put("examineHealth", ""+info.getHealthState());
		params.put("examineSleep", ""+info.getSleepState());
		params.put("examinePoliteness", ""+info.getDisciplineState());
		params.put("remark", info.getRemark());
		Client.post("examineOneDayUpdate", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus")==1){
						localData();
					}
					ShowToast.showToast(RecordActivity.this,	response.getString("m_strMessage"), Gravity.NO_GRAVITY);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first, because initData attaches listeners to the views it finds.
		initView();
		initData();
	}
	
	private void initView(){
		setContentView(R.layout.record_main);
		listV = (ListView)findViewById(R.id.record_list);
		back = (Button)findViewById(R.id.backlog_tit_back);
		title = (TextView)findViewById(R.id.backlog_tit_txt);
		submit = (Button)findViewById(R.id.record_submit);
		cancleSubmit = (Button)findViewById(R.id.cancle_submit);
		// Today's date becomes the default day that the first localData call in onStart requests.
		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		localDay = format.format(date);
		title.setText(""+localDay);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by identity on the clicked view, since this activity is the listener for the
		// back button, the title and both submit buttons.
		if (v == back){
			finish();
		}else if (v == title){
			dialog = new CalendarDialog(this);
			dialog.setOnClick(new CalendarView.CalendarItemClick(){
				@Override
				public void onClick(Date date) {
					Date nowDay = new Date();
					DateFormat f = new SimpleDateFormat("yyyyMMdd");
					// With zero-padded digits ordered year, month, day, a later calendar day
					// always gives a larger integer, so only days after today are rejected and
					// today itself is accepted.
					if (Integer.valueOf(f.format(date))>Integer.valueOf(f.format(nowDay))){
						ShowToast.showToast(RecordActivity.this, "不能提前查看考勤", Gravity.BOTTOM);
					}else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String day = format.format(date);
						// localDay must be updated before localData runs, because the request
						// reads it to choose the day.
						dialog.dismiss();
						title.setText(""+day);
						localDay = day;
						localData();
					}
				}
			});
			dialog.show();
		}else if (v == submit){
			submitRecord();
		}else if(v == cancleSubmit){
			cancleSubmit();
		}
	}
	
	/**
	 * Reads the rows back from the adapter, which carries any edits made in the list, and
	 * serializes them as a JSON array string in jsonData. Each row carries both an empty REAMRKS
	 * key and a REMARKS key holding the item's remark.
	 */
	private void submitRecord(){
		RequestParams params = new RequestParams();
		JSONArray ja = new JSONArray();
		for (int i=0;i<recordAdapter.getRecordList().size();i++){
			RecordListItem item = (RecordListItem) recordAdapter.getRecordList().get(i);
			JSONObject jo = new JSONObject();
			try {
				jo.put("REAMRKS", "");
				jo.put("EXAMINENOONCHECK", ""+item.getNoonState());
				jo.put("EXAMINEPOLITENESS", ""+item.getDisciplineState());
				jo.put("EXAMINEHEALTH", ""+item.getHealthState());
				jo.put("EXAMINEEAT", ""+item.getEatState());
				jo.put("STUDENTID", ""+item.getStuId());
				jo.put("EXAMINETEACH", ""+item.getStudyState());
				jo.put("EXAMINESLEEP", ""+item.getSleepState());
				jo.put("EXAMINEWATER", ""+item.getWaterState());
				jo.put("STUDENTNAME", ""+item.getStuName());
				jo.put("REMARKS", ""+item.getRemark());
				ja.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		params.put("userId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("classId", ""+App.SELECTED_CLASS_ID);
		params.put("kindId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("examineTime", ""+localDay);
		// Concatenation calls JSONArray.toString, which sends the array as JSON text.
		params.put("jsonData", ""+ja);
		Client.post("oneDayExamineAdd", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					ShowToast.showToast(RecordActivity.this, response.getString("m_strMessage"), Gravity.NO_GRAVITY);
					// Reloads whatever the status is, and also after a JSON error below, so the
					// screen always shows what the server now holds.
					localData();
				} catch (JSONException e) {
					e.printStackTrace();
					localData();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is closed by the reload's response handler or by the
				// failure branch below.
				progressDialog.show();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, RecordActivity.this);
			}
			
		});
	}
	
	/**
	 * Deletes the saved record for localDay. The response body is ignored, and the reload decides
	 * which of the four screens appears next.
	 */
	private void cancleSubmit(){
		RequestParams params = new RequestParams();
		params.put("userId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("classId", ""+App.SELECTED_CLASS_ID);
		params.put("kindId", ""+getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("examineTime", ""+localDay);
		Client.post("oneDayExamineDataDel", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				localData();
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
				FailureHandle.failureHandle(statusCode, headers, responseBody,
						error, RecordActivity.this);
			}
			
		});
	}
	
	/**
	 * Only the clicks of these four views reach onClick; no item-click listener is registered on
	 * the list here.
	 */
	private void initData(){
		back.setOnClickListener(this);
		title.setOnClickListener(this);
		cancleSubmit.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * onStart runs on the first display and again each time the activity returns to the
	 * foreground, so the chosen day is reloaded from the server every time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		localData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
	}
}
