/*
 * Lets a teacher view and record one class's daily morning check for a chosen day. One server
 * call, validateExamineTime in getData, returns a status that picks one of three lists: submitted
 * records (aleryCheck), a holiday roster (recessChecked) or an editable roster (checking). On the
 * editable roster, row actions set attendance, symptom flags and temperature or dial a contact,
 * and all of these edits are kept in the CheckWorkStuListAdapter rows until submitChecked
 * serialises them. Every request that changes data on the server ends by calling getData again.
 * localDate is shared by all requests: it is set at start or from the calendar and reused on each
 * reload, while setVisibility switches the bottom buttons between the editable and the recorded
 * states.
 */
package com.galnefen.kindergarten.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tjerkw.slideexpandable.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.ActionSlideExpandableListView.OnActionClickListener;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.AleryCheckList;
import com.galnefen.kindergarten.adapter.CheckWorkStuListAdapter;
import com.galnefen.kindergarten.adapter.CheckWorkStuListAdapter.SlideExpandableHolder;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.AddMoringExamineTitleInfo;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.DutiedInfo;
import com.galnefen.kindergarten.common.bean.duty.DutingInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.view.CheckOneDialog;
import com.galnefen.kindergarten.view.CheckOneDialog.OnEditListener;
import com.galnefen.kindergarten.view.WheelView;
import com.galnefen.kindergarten.view.dialog.CalendarDialog;
import com.galnefen.kindergarten.view.dialog.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds three alternative lists for one class and day. Header buttons are handled by
 * this activity's onClick, while each list's row actions are wired inside the method that loads
 * that list.
 */
public class DutyActivity extends ActivityBase implements OnClickListener, OnItemLongClickListener {

	private Button backBefore;
	private TextView title;
	private Button recess;
	private Button submit;
	private Button cancleSubmit;
	/**
	 * Editable roster for a day with no records yet. After each successful load only one of this,
	 * dutiedListView and recessListView is visible.
	 */
	private ActionSlideExpandableListView listView;
	/**
	 * Read from the launching Intent, with -1 when absent; the requests below send
	 * App.SELECTED_CLASS_ID as classId instead of this value.
	 */
	private int classID;
	private AddMoringExamineTitleInfo userInfo;
	private String userId;
	/**
	 * 晨检结果状态码
	 */
	private String[] statusNames = new String[] { "到校", "迟到", "病假", "事假",
			"到校(视频打卡)", "健康", "发烧", "轻微感冒", "拉肚子", "皮疹", "过敏", "受伤", "呕吐",
			"咳嗽" };
	/**
	 * Created anew by checking on each editable load; submitChecked reads its rows, so it stays
	 * null until such a day has been loaded.
	 */
	private CheckWorkStuListAdapter adapter;
	/**
	 * 体温
	 */
	private String[] temperature_num1 = new String[] { "35", "36", "37", "38",
			"39", "40", "41", "42" };
	private String[] temperature_num2 = new String[] { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9" };
	/**
	 * The 80 wheel choices from "35.0" to "42.9" in ascending order, built once in initData.
	 */
	private List<String> temperature_num = new ArrayList<String>();
	/**
	 * Reverse lookup from a choice to its position in temperature_num, e.g. "37.5" maps to 2*10+5
	 * = 25, used to preselect the temperature wheel.
	 */
	private Map mArrayMap = new ArrayMap<String, Integer>();

	private boolean isLoading = false;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_FLING = 2;

	private Intent intentDial = null;
	/**
	 * The day being shown, as yyyy-MM-dd text; it is sent with every request and reused for each
	 * reload.
	 */
	private String localDate;
	/**
	 * Rows of the editable roster; once checking hands them to the adapter, all edits go through
	 * the adapter.
	 */
	private List<SuperBean> dutingInfoList;
	/**
	 * Rows of the submitted or holiday list; the long-click handler in aleryCheck indexes this
	 * list by row position.
	 */
	private List<SuperBean> dutedInfoList;
	private BaseAdapter listAdapter;
	private ListView dutiedListView;
	private ListView recessListView;
	String nowTime;
	String localTime;
	LinearLayout contentLayout;
	LinearLayout titLayout;
	/**
	 * Kept in a field so the date-picked callback can dismiss the calendar dialog.
	 */
	CalendarDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData writes the title and the load
		// handlers touch the buttons and lists that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activityduty_top);
		backBefore = (Button) findViewById(R.id.backlog_tit_back);
		title = (TextView) findViewById(R.id.backlog_tit_txt);
		recess = (Button) findViewById(R.id.recess_check);
		submit = (Button) findViewById(R.id.submit_check);
		cancleSubmit = (Button) findViewById(R.id.cancle_check);
		listView = (ActionSlideExpandableListView) findViewById(R.id.duty_list_view);
		dutiedListView = (ListView) findViewById(R.id.dutied_list_view);
		recessListView = (ListView) findViewById(R.id.duty_recess_list_view);
		// All header controls report to this activity's onClick, which tells them apart by
		// identity.
		backBefore.setOnClickListener(this);
		title.setOnClickListener(this);
		recess.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancleSubmit.setOnClickListener(this);
	}

	private void initData() {
		// The outer loop gives whole degrees and the inner loop tenths, so i=2, j=5 yields "37.5"
		// at position 25 of the list.
		for (int i = 0; i < temperature_num1.length; i++) {
			for (int j = 0; j < temperature_num2.length; j++) {
				String temp = temperature_num1[i] + "." + temperature_num2[j];
				temperature_num.add(temp);
			}
		}
		for (int i = 0; i < temperature_num.size(); i++) {
			mArrayMap.put(temperature_num.get(i), i);
		}
		Intent intent = getIntent();
		userInfo = new AddMoringExamineTitleInfo();
		classID = intent.getIntExtra("classID", -1);
		userId = getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("account", null);
		userInfo.setClassID(classID);
		userInfo.setUserID(userId);
		Date date = new Date();
		// Days are keyed as yyyy-MM-dd text; the calendar callback formats picked dates the same
		// way.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		this.localDate = format.format(date);
		title.setText("" + localDate);
		getData(localDate);
	}

	/**
	 * Asks the server what state localDate is in for the selected class and dispatches on
	 * m_istatus. Status 1 shows records, 2 a holiday and 3 an editable roster; any other status
	 * shows only its message.
	 */
	private void getData(String localDate) {
		RequestParams params = new RequestParams();
		params.put("classId", App.SELECTED_CLASS_ID + "");
		// A missing preference becomes the literal text "null" here, since concatenating a null
		// String with "" yields "null".
		params.put("kindId",
				getSharedPreferences("user_info", Context.MODE_PRIVATE)
						.getString("kindgarten_id", null) + "");
		params.put("userId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null) + "");
		params.put("examineType", "1");
		params.put("examineTime", localDate + "");
		Client.post("validateExamineTime", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							// Status 1 means the day already has records; m_object carries them
							// and aleryCheck shows them.
							if (response.getInt("m_istatus") == 1) { // 修改提交跟取消考勤
								ShowToast.showToast(DutyActivity.this, response
										.getString("m_strMessage") + "",
										Gravity.BOTTOM);
								JSONArray ja = response.getJSONArray("m_object");
								aleryCheck(ja);
							} else if (response.getInt("m_istatus") == 2) { // 修改放假
								ShowToast.showToast(DutyActivity.this, response
										.getString("m_strMessage") + "",
										Gravity.BOTTOM);
								JSONArray ja = response.getJSONArray("m_object");
								recessChecked(ja);
							} else if (response.getInt("m_istatus") == 3) { // 修改保存
								JSONArray ja = response.getJSONArray("m_object");
								// An empty roster means the class has no students, so all three
								// action buttons are hidden.
								if (ja.length() > 0) {
									checking(ja);
								} else {
									recess.setVisibility(View.GONE);
									submit.setVisibility(View.GONE);
									cancleSubmit.setVisibility(View.GONE);
									ShowToast.showToast(DutyActivity.this, "该班还未添加学生信息", Gravity.NO_GRAVITY);
								}
							} else {
								ShowToast.showToast(DutyActivity.this, response.getString("m_strMessage") + "", Gravity.BOTTOM);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ShowToast.showToast(DutyActivity.this, "服务器出现异常，请联系管理员", Gravity.BOTTOM);
						} finally {
							// Dismissing in finally covers every status and any parse failure; a
							// loader that starts another request shows the dialog again in that
							// request's onStart.
							progressDialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (!isLoading) {
							isLoading = true;
						}
						// The guard avoids a second show when an earlier request left the dialog
						// up, for example a reload started by submitChecked.
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						progressDialog.dismiss();
						FailureHandle.failureHandle(statusCode, headers,
								responseBody, error, DutyActivity.this);
					}
				});
	}

	/**
	 * Builds the holiday roster: one row per student with the temperature column set to "放假",
	 * empty result and remarks, and the emergency contact.
	 */
	private void recessChecked(JSONArray ja) {
		dutedInfoList = new ArrayList<SuperBean>();
		if (dutedInfoList.size() > 0) {
			dutedInfoList.clear();
		}

		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo;
				try {
					jo = ja.getJSONObject(i);
					DutiedInfo info = new DutiedInfo();
					info.setStudentName("" + jo.getString("STUDENTNAME"));
					info.setTmeperature("放假");
					info.setExmineResult("");
					info.setRemarks("");
					info.setContact("" + jo.getString("URGENTNAME"));
					info.setContactPhone("" + jo.getString("URGENTMOBILEPHONE"));
					dutedInfoList.add(info);
				} catch (JSONException e) {
					// A malformed row is logged and skipped, so the list can be shorter than
					// m_object.
					e.printStackTrace();
				}
			}
		}
		listView.setVisibility(View.GONE);
		dutiedListView.setVisibility(View.GONE);
		recessListView.setVisibility(View.VISIBLE);
		listAdapter = new AleryCheckList(DutyActivity.this, dutedInfoList);
		recessListView.setAdapter(listAdapter);
		// Holiday state: the day can only be cancelled, so recess and submit are hidden and
		// cancleSubmit is shown.
		setVisibility(false);
	}

	// 显示已考勤或者修改时考勤信息
	private void aleryCheck(JSONArray ja) {
		// Each record becomes a DutiedInfo whose colour follows the editable roster's scheme: red
		// for any symptom, otherwise orange for late, blue for sick leave and green for personal
		// leave.
		dutedInfoList = new ArrayList<SuperBean>();
		if (dutedInfoList.size() > 0) {
			dutedInfoList.clear();
		}
		for (int i = 0; i < ja.length(); i++) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				DutiedInfo info = new DutiedInfo();
				// The TEMPERATURE value is searched for symptom words below, and HEALTHY goes to
				// setTiwen; this is the same pairing submitChecked uses when it writes these keys.
				String temperature = jo.getString("TEMPERATURE");
				String healthy = jo.getString("HEALTHY");
				String examinestate = jo.getString("EXAMINESTATE");
				info.setStudentId("" + jo.getString("STUDENTID"));
				info.setStudentName("" + jo.getString("STUDENTNAME"));
				info.setContact(jo.getString("URGENTNAME"));
				info.setContactPhone(jo.getString("URGENTMOBILEPHONE"));
				// org.json returns a JSON null as the text "null", so absent values become "", or
				// for the reading, the "37.5" default that checking also uses.
				if (temperature.equals("null")) {
					temperature = "";
				}
				if (examinestate.equals("null")) {
					examinestate = "";
				}
				if (healthy.equals("null")) {
					healthy = "37.5";
				}
				info.setTmeperature("" + temperature);
				info.setExmineResult("" + examinestate);
				info.setRemarks("" + jo.getString("REMARKS"));
				info.setTiwen("" + healthy);
				// contains is used because the text can list several symptoms, e.g. "发烧,咳嗽,"
				// matches on the first test.
				if (temperature.contains("发烧")
						|| temperature.contains("轻微感冒")
						|| temperature.contains("拉肚子")
						|| temperature.contains("皮疹")
						|| temperature.contains("过敏")
						|| temperature.contains("受伤")
						|| temperature.contains("呕吐")
						|| temperature.contains("咳嗽")) {
					info.setColors(Color.parseColor("#fb5656")); // 发烧，轻微感冒
				} else if (examinestate.equals("迟到")) {
					info.setColors(Color.parseColor("#efa63f"));
				} else if (examinestate.equals("病假")) {
					info.setColors(Color.parseColor("#42aef1"));
				} else if (examinestate.equals("事假")) {
					info.setColors(Color.parseColor("#6ee645"));
				} else {
					// Fully transparent, so rows with ordinary attendance and no symptom keep the
					// plain background.
					info.setColors(0x00000000);
				}
				dutedInfoList.add(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		listView.setVisibility(View.GONE);
		recessListView.setVisibility(View.GONE);
		dutiedListView.setVisibility(View.VISIBLE);
		if (dutedInfoList != null) {
			listAdapter = new AleryCheckList(DutyActivity.this, dutedInfoList);
			dutiedListView.setAdapter(listAdapter);
			// Recorded state: recess and submit are hidden here, while cancleSubmit is left for
			// the findKindIdByType reply to decide.
			recess.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			dutiedListView
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> adapterView,
								View view, int item, long id) {
							// position indexes dutedInfoList directly because the adapter was
							// built from that same list.
							final DutiedInfo info = (DutiedInfo) dutedInfoList.get(item);
							final CheckOneDialog cDialog = new CheckOneDialog(DutyActivity.this, info);
							cDialog.setOnEditListener(new OnEditListener() {
								@Override
								public void onClick(View v, DutiedInfo info) {
								}
								@Override
								public void onYesClick() {
									// The dialog hands back the edited record; onChecking posts it
									// and then reloads the day.
									DutiedInfo di = cDialog.getDutiedInfo();
									onChecking(di);
									cDialog.dismiss();
								}
							});
							cDialog.show();
							return true;
						}
					});
			
			// Whether cancelling is offered depends on the kindergarten: status 1 hides
			// cancleSubmit, status 0 shows it, and any other status leaves it unchanged.
			RequestParams requestParams = new RequestParams();
			requestParams.put("kindId",
					getSharedPreferences("user_info", Context.MODE_PRIVATE)
							.getString("kindgarten_id", null) + "");
			Client.post("findKindIdByType", requestParams,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							// Dismissed before parsing, so a JSONException cannot leave the dialog
							// showing.
							progressDialog.dismiss();
							try {
								if (response.getInt("m_istatus") == 1) {
									cancleSubmit.setVisibility(View.GONE);
								} else if (response.getInt("m_istatus") == 0) {
									cancleSubmit.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							super.onFailure(statusCode, headers, responseBody, error);
							progressDialog.dismiss();
							FailureHandle.failureHandle(statusCode, headers,
									responseBody, error, DutyActivity.this);
						}
						@Override
						public void onStart() {
							super.onStart();
							progressDialog.show();
						}
					});
		}
	}
	//修改考勤
	private void onChecking(DutiedInfo info) {
		// Posts one student's edited record for localDate. On status 1 the whole day is reloaded
		// so the list matches the server; otherwise only a toast is shown.
		RequestParams params = new RequestParams();
		params.put("userId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null) + "");
		params.put("kindId",
				getSharedPreferences("user_info", Context.MODE_PRIVATE)
						.getString("kindgarten_id", null) + "");
		params.put("classId", App.SELECTED_CLASS_ID + "");
		params.put("examineDate", localDate + "");
		params.put("examineState", info.getExmineResult() + "");
		params.put("temperature", info.getTmeperature() + "");
		params.put("healthy", info.getTiwen() + "");
		params.put("remark", info.getRemarks() + "");
		params.put("studentId", info.getStudentId() + "");

		Client.post("examineUpdate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						progressDialog.dismiss();
						try {
							if (response.getInt("m_istatus") == 1
									) {
								getData(localDate);
							} else {
								ShowToast.showToast(DutyActivity.this, "加载失败", Gravity.NO_GRAVITY);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						FailureHandle.failureHandle(statusCode, headers,responseBody, error, DutyActivity.this);
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}
				});
	}

	// 考勤信息
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void checking(JSONArray ja) {
		// Builds the editable roster from m_object with neutral defaults: no temperature text, a
		// transparent background, btNo 0 and a "37.5" reading. It then wires every row action.
		dutingInfoList = new ArrayList<SuperBean>();
		if (dutingInfoList.size() > 0) {
			dutingInfoList.clear();
		}
		for (int i = 0; i < ja.length(); i++) {
			final DutingInfo dutingInfo = new DutingInfo();
			JSONObject jo;
			try {
				jo = ja.getJSONObject(i);
				// A JSON null arrives as the text "null" and is shown as an empty contact instead.
				if (jo.getString("URGENTMOBILEPHONE").equals("null")) {
					dutingInfo.setEmergencyCall("");
				} else {
					dutingInfo.setEmergencyCall(""
							+ jo.getString("URGENTMOBILEPHONE"));
				}
				dutingInfo.setStudentName("" + jo.getString("STUDENTNAME"));
				if (jo.getString("URGENTNAME").equals("null")) {
					dutingInfo.setEmergencyConnector("");
				} else {
					dutingInfo.setEmergencyConnector(""
							+ jo.getString("URGENTNAME"));
				}
				// The initial attendance result comes from the server's STATUS field, unlike the
				// defaults below.
				dutingInfo.setDutyResult(jo.getString("STATUS"));
				dutingInfo.setTemperature("");
				dutingInfo.setStudentID("" + jo.getString("STUDENTID"));
				dutingInfo.setColor(0xffffffff);
				dutingInfo.setColor1(0xff000000);
				dutingInfo.setItemBg("#00000000");
				dutingInfo.setBtNo(0);
				dutingInfo.setTiwen("37.5");
				dutingInfoList.add(dutingInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dutiedListView.setVisibility(View.GONE);
		recessListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (dutingInfoList != null) {
			// From here the adapter holds dutingInfoList; every row action edits it through
			// adapter setters, and submitChecked reads it back through getCheckList.
			adapter = new CheckWorkStuListAdapter(dutingInfoList, DutyActivity.this);
			listView.setAdapter(adapter);
			listView
					.setItemActionListener(
							new OnActionClickListener() {
								@Override
								public void onClick(View itemView, View clickedView,
										final int position) {
									// no records which button fired: 1–5 are attendance, 6 is
									// healthy and 7–14 are symptoms. The temperature and dial
									// actions leave it at 0, so the flag logic below skips them.
									int no = 0;
									if (clickedView.getId() == R.id.daoxiao) { // 到校
										// Attendance buttons set the status text to
										// statusNames[no-1] and the matching background; the
										// symptom buttons below change only the background and the
										// button state.
										adapter.setStuDX(position,
												"" + statusNames[0]);
										adapter.setItemBg(position, "#00000000");
										adapter.setBtBg(position, 1);
										no = 1;
									} else if (clickedView.getId() == R.id.chidao) { // 迟到
										adapter.setStuDX(position, ""
												+ statusNames[1]);
										adapter.setItemBg(position, "#efa63f");
										adapter.setBtBg(position, 2);
										no = 2;
									} else if (clickedView.getId() == R.id.bingjia) { // 病假
										adapter.setStuDX(position, ""
												+ statusNames[2]);
										adapter.setItemBg(position, "#42aef1");
										adapter.setBtBg(position, 3);
										no = 3;
									} else if (clickedView.getId() == R.id.shijia) { // 事假
										adapter.setStuDX(position, ""
												+ statusNames[3]);
										adapter.setItemBg(position, "#6ee645");
										adapter.setBtBg(position, 4);
										no = 4;
									} else if (clickedView.getId() == R.id.shipindaoxiao) { // 视频打卡
										adapter.setStuDX(position, ""
												+ statusNames[4]);
										adapter.setItemBg(position, "#00000000");
										adapter.setBtBg(position, 5);
										no = 5;
									} else if (clickedView.getId() == R.id.fashao) { // 发烧
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 7);
										no = 7;
									} else if (clickedView.getId() == R.id.zhengchang) { // 正常
										adapter.setItemBg(position, "#00000000");
										adapter.setBtBg(position, 6);
										no = 6;
									} else if (clickedView.getId() == R.id.cold){   //感冒
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 8);
										no = 8;
									} else if(clickedView.getId() == R.id.diarrhea){  //拉肚子                                 
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 9);
										no = 9;
									} else if(clickedView.getId() == R.id.rash){  //皮疹                    
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 10);
										no = 10;
									} else if(clickedView.getId() == R.id.allergy){  //过敏                   
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 11);
										no = 11;
									} else if(clickedView.getId() == R.id.bruise){  //受伤                    
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 12);
										no = 12;
									} else if(clickedView.getId() == R.id.emesis){  //呕吐
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 13);
										no = 13;
									} else if(clickedView.getId() == R.id.cough){  //咳嗽                      
										adapter.setItemBg(position, "#fb5656");
										adapter.setBtBg(position, 14);
										no = 14;
									} else if (clickedView.getId() == R.id.show_temperature) { // 点击体温显示
										// A one-slot holder, so the anonymous listeners can
										// replace the chosen value; it starts as the row's current
										// reading.
										final List<String> list = new ArrayList<String>();
										// A fresh row view is bound only to read the row's current
										// texts from its holder; it is not added to the screen.
										View v = adapter.getView(position, null,
												null);
										SlideExpandableHolder viewHolder = (SlideExpandableHolder) v
												.getTag();
										String temperature = viewHolder.temparetureBtn
												.getText().toString();
										final View layout = LayoutInflater.from(
												DutyActivity.this).inflate(
												R.layout.dialag_temperature,
												(ViewGroup) findViewById(R.id.ll_temperature));
										WheelView wheelView = (WheelView) layout
												.findViewById(R.id.number_select);
										wheelView.setOffset(2);
										wheelView
												.setItems(temperature_num);
										// Preselects the current reading, whose first four
										// characters, e.g. "37.5", must be one of the 80 keys in
										// mArrayMap.
										wheelView
												.setSeletion((Integer) mArrayMap
														.get(temperature
																.substring(0,
																		4)));
										list
												.add(temperature
														.substring(0, 4));
										wheelView
												.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
													@Override
													public void onSelected(
															int selectedIndex,
															String item) {
														list.set(0, item);
													}
												});
										Button confirmBtn = (Button) layout
												.findViewById(R.id.btn_comfirm);
										Button cancelBtn = (Button) layout
												.findViewById(R.id.btn_cancel);
										AlertDialog.Builder builder = new AlertDialog.Builder(
												DutyActivity.this);
										builder.setCancelable(true);
										builder.setView(layout);
										final AlertDialog dialog = builder
												.create();
										dialog.show();
										confirmBtn
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View view) {
														// Confirm stores the wheel's last selection as the
														// row temperature and refreshes the list; cancel
														// keeps the old reading.
														adapter.setItemNo(
																position, 15);
														adapter.setTemp(
																position,
																list.get(0));
														dialog.dismiss();
														adapter
																.notifyDataSetChanged();
													}
												});
										cancelBtn
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(
															View v) {
														dialog.dismiss();
													}
												});
								} else if (clickedView.getId() == R.id.bohao) {	//拨号
									// The contact text is read from a freshly bound row view, as
									// in the temperature branch.
									View v = adapter.getView(position, null,null);
									SlideExpandableHolder viewHolder = (SlideExpandableHolder)v.getTag();
									String strCP = viewHolder.content_CP.getText().toString();
									// A text of 12 to 16 characters is treated as one number with
									// a prefix, so its last 11 characters are dialled; a
									// 14-character text drops its first 3.
									if(strCP.length()>11&&strCP.length()<17){
										String strC = strCP.substring(strCP.length()-11,strCP.length());
										intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strC));
										startActivity(intentDial);
									}else if(strCP.length() <= 11){
										intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strCP));
										startActivity(intentDial);
									}else if(strCP.length()>=17){  // 联系一个或多个号码
										final List<String> list = new ArrayList<String>();
										Pattern p = Pattern.compile("\\d*");
										Matcher m = p.matcher(strCP);
										while (m.find()) {
											if(!"".equals(m.group())){
												list.add(m.group());
											}
										}
										// 去掉过短的数字段
										for(int i=0;i<list.size();i++){
											// Decrementing i after remove rechecks the element
											// that shifted into the same slot.
											if(list.get(i).length()<7){
												list.remove(i);
												i--;
											}
										}
										final String[] strs = new String[list.size()];
										for(int i = 0;i<list.size();i++){
											strs[i] = list.get(i).toString();
										}
										AlertDialog.Builder dialog = new AlertDialog.Builder(DutyActivity.this);
										dialog.setItems(strs, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// which is the tapped index into strs, the filtered
												// digit runs in text order.
												intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strs[which]));
												startActivity(intentDial);
											}
										}).show();
									}
								}
								// Runs after every action, including temperature and dial, so the
								// summary text is rebuilt each time.
								DutingInfo rowInfo = (DutingInfo) adapter.getCheckList().get(position);
								if (no == 6) {
									// Choosing healthy clears symptom flags 6–13 but leaves flag 5
									// as the adapter set it.
									for (int i = 6; i < 14; i++) {
										rowInfo.setIsCheck(false, i);
									}
								}
								// After a symptom tap, any set symptom flag turns the row red and
								// clears the healthy flag 5; if none remains set, the row goes
								// back to transparent.
								if (no > 6) {
									if (rowInfo.getIsCheck(6)
											|| rowInfo.getIsCheck(7)
											|| rowInfo.getIsCheck(8)
											|| rowInfo.getIsCheck(9)
											|| rowInfo.getIsCheck(10)
											|| rowInfo.getIsCheck(11)
											|| rowInfo.getIsCheck(12)
											|| rowInfo.getIsCheck(13)) {
										adapter.setItemBg(position, "#fb5656");
										rowInfo.setIsCheck(false, 5);
									} else {
										adapter.setItemBg(position, "#00000000");
									}
								}
								String checkedSummary = "";
								// Flags 5–13 line up with statusNames 5–13, so with flags 6 and 13
								// set the summary is "发烧,咳嗽," with a trailing comma.
								for (int i = 5; i <14; i++) {
									if (rowInfo.getIsCheck(i)) {
										checkedSummary += statusNames[i] + ",";
									}
								}
								adapter.setStuTW(position, checkedSummary);
								adapter.notifyDataSetChanged();
							}
						}, R.id.daoxiao, R.id.chidao, R.id.bingjia,
								R.id.shijia, R.id.shipindaoxiao,
								R.id.zhengchang, R.id.fashao, R.id.bohao,R.id.cold, R.id.diarrhea,R.id.rash,
								R.id.allergy, R.id.bruise,R.id.emesis,R.id.cough,
								R.id.show_temperature
					);
			// Editable state: submit and recess are shown and cancel is hidden.
			setVisibility(true);
		}
	}

	/**
	 * Serialises every editable row into a JSON array and posts it with localDate. Before any
	 * editable load the adapter is null and "[]" is sent.
	 */
	private void submitChecked() {
		JSONArray ja = new JSONArray();
		if (adapter != null && adapter.getCheckList() != null) {
			for (int i = 0; i < adapter.getCheckList().size(); i++) {
				JSONObject jo = new JSONObject();
				DutingInfo d = (DutingInfo) adapter.getCheckList().get(i);
				try {
					jo.put("STUDENTID", "" + d.getStudentID());
					jo.put("REMARKS", "" + d.getRemark());
					// An empty temperature text is sent as "健康"; any other text is sent unchanged.
					jo.put("TEMPERATURE", "" + d.getTemperature() != null && !d
									.getTemperature().equals("") ? d
									.getTemperature() : "健康");
					jo.put("EXAMINESTATE", "" + d.getDutyResult());
					jo.put("HEALTHY", "" + d.getTiwen());
					ja.put(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		RequestParams params = new RequestParams();
		params.put("userId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null) + "");
		params.put("classId", App.SELECTED_CLASS_ID + "");
		params.put("kindId",
				getSharedPreferences("user_info", Context.MODE_PRIVATE)
						.getString("kindgarten_id", null) + "");
		params.put("examineTime", localDate + "");
		params.put("jsonData", ja.toString() + "");
		Client.post("moringExamineAdd", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// The title is reset and the day reloaded even when the message is missing;
					// the dialog shown in onStart is closed by the reload's handler.
					title.setText(localDate + "");
					ShowToast.showToast(DutyActivity.this, response
							.getString("m_strMessage") + "", Gravity.BOTTOM);
					getData(localDate);
				} catch (JSONException e) {
					e.printStackTrace();
					getData(localDate);
				}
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
						error, DutyActivity.this);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen and the title opens the calendar; submit, recess and cancel each
		// need a confirming dialog before any request is sent.
		if (backBefore == v) {
			finish();
		} else if (title == v) {
			dialog = new CalendarDialog(this);
			dialog.setOnClick(new CalendarView.CalendarItemClick() {
				@Override
				public void onClick(Date date) {
					Date nowDay = new Date();
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
					// Comparing yyyyMMdd as integers orders days correctly because the fields have
					// fixed width and the year comes first; only days after today are refused.
					int mDate = Integer.valueOf(f.format(date));
					int mNowDay = Integer.valueOf(f.format(nowDay));
					if (mDate > mNowDay) {
						ShowToast.showToast(DutyActivity.this, "不能提前查看考勤",
								Gravity.BOTTOM);
					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						String day = format.format(date);
						dialog.dismiss();
						// Changing localDate here makes every later request, including submit and
						// cancel, act on the picked day.
						localDate = day;
						title.setText("" + localDate);
						getData(localDate);
					}
				}
			});
			dialog.show();
		} else if (v == submit) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					DutyActivity.this);
			dialog.setTitle("提交考勤？");
			dialog.setCancelable(false);
			// Confirm sits in the negative slot and cancel in the neutral slot;
			// setCancelable(false) stops the dialog from closing on back or an outside tap.
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							submitChecked();
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
						}
					}).show();
		} else if (v == recess) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					DutyActivity.this);
			dialog.setTitle("温馨提示");
			dialog.setCancelable(false);
			dialog.setMessage("您确定" + localDate + "放假?");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							// Marking a holiday and deleting the day's records both use
							// cancleCheck and differ only in the endpoint name.
							cancleCheck("holidayAdd");
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
						}

					}).show();
		} else if (v == cancleSubmit) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					DutyActivity.this);
			dialog.setTitle("温馨提示");
			dialog.setCancelable(false);
			dialog.setMessage("您即将取消考勤");
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							cancleCheck("examineDateDel");
						}
					})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
								}

							}).show();
		}
	}

	/**
	 * Posts the day, class, kindergarten and teacher to the endpoint named by mothed. Status 1
	 * reloads the day, leaving the dialog up until getData dismisses it; any other status or a
	 * parse error closes the dialog and shows a toast.
	 */
	private void cancleCheck(String mothed) {
		RequestParams params = new RequestParams();
		params.put("examineTime", localDate);
		params.put("classId", App.SELECTED_CLASS_ID + "");
		params.put("kindId",
				getSharedPreferences("user_info", Context.MODE_PRIVATE)
						.getString("kindgarten_id", null) + "");
		params.put("userId", getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("teacher_id", null) + "");
		Client.post(mothed, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getInt("m_istatus") == 1) {
						getData(localDate);
					} else {
						progressDialog.dismiss();
						ShowToast.showToast(DutyActivity.this, response
								.optString("m_strMessage") + "", Gravity.BOTTOM);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					ShowToast.showToast(DutyActivity.this, "服务器出现异常，请联系管理员",
							Gravity.BOTTOM);
				}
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
						error, DutyActivity.this);
			}
		});
	}
/**
 * true is the editable state, offering submit and recess; false is the recorded state, where only
 * cancleSubmit is offered.
 */
private void setVisibility(boolean isFlag){
	 if(isFlag){
	    	cancleSubmit.setVisibility(View.GONE);
	    	recess.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
	    }else{
	    	recess.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			cancleSubmit.setVisibility(View.VISIBLE);
	    }
}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {


		// Returns false, so a long press reaching this listener is not consumed; the submitted
		// list installs its own handler in aleryCheck.
		return false;
	}
	
}
