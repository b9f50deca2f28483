/*
 * Lets a teacher pick a grade and then a class, and opens the next screen for that class based on
 * the integer "target" passed in the intent. initData builds one button per grade from the
 * "classType" list and clicks the first one. addClassBtn then fills the class row with the classes
 * of that grade. A class tap is turned back into a ClassInfo by getClassId, which counts matches
 * in the same order addClassBtn used. For target 3 it instead asks the server for the class's
 * students, shows a checkable dialog, and returns the chosen ids and names through
 * BackToManyUploadPhoto. The chosen grade, class id and student selection are kept in static
 * fields, so they outlive any single instance of the activity.
 */
package com.galnefen.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.App;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.AllCheckDialogItem;
import com.galnefen.kindergarten.common.bean.ClassInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;
import com.galnefen.kindergarten.view.AllClickDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoActivity extends ActivityBase implements
		View.OnTouchListener, View.OnClickListener {

	/**
	 * Selects the title and what a class tap does: 0 photo browsing, 1 attendance, 2 daily record,
	 * 3 student picking. It defaults to 0 when the intent lacks the extra.
	 */
	private int target;// 区分从哪个页面进来啊
	/**
	 * Grade names; a button's id is its index in this list. ClassInfo.getClassType values are
	 * compared against these names.
	 */
	private List<String> classTypList = new ArrayList<String>();
	private List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
	private Button tit_back;
	private TextView tit_txt;

	private LinearLayout classTypeLayout, classLayout;

	private Intent intent;
	/**
	 * The target value for which BackToManyUploadPhoto returns a result to the caller.
	 */
	private static final int FORMART = 3;
	/**
	 * Index into classTypList of the grade whose classes are shown; getClassId reads it to filter
	 * classInfos.
	 */
	private static int classTypeChecked = 0;
	/**
	 * Set only on the target 3 path just before getStudentId, and sent back to the caller as
	 * "classId".
	 */
	private static String classId = null;
	/**
	 * Reset to "" each time the student dialog is built, then filled with the dialog's checked ids
	 * on confirm.
	 */
	private static String stuIds = null;
	private static String stuName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classinfomenu);
		initView();
		initData();
	}

	/**
	 * 初始化页面布局和对象
	 */
	private void initView() {
		classTypeLayout = (LinearLayout) findViewById(R.id.class_type_list);
		classLayout = (LinearLayout) findViewById(R.id.class_layout);
		// Right-aligns the class buttons that addClassBtn adds, centred vertically.
		classLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);
		tit_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据 默认显示第一个年级的班级
	 */
	private void initData() {
		// Both lists are replaced by the intent's extras. If the extras are absent, the casts
		// yield null instead of the empty lists set at declaration.
		intent = getIntent();
		if (intent != null) {
			classTypList = (List<String>) intent.getSerializableExtra("classType");
			classInfos = (List<ClassInfo>) intent.getSerializableExtra("classinfos");
			this.target = intent.getIntExtra("target", 0);// 从哪个页面过来执行相对应的操作
			Log.i("--------------", classInfos + "");
		}
		// Backgrounds chosen by grade position; the final entry is reserved for the last grade
		// (see below).
		Integer[] pics = {R.drawable.class_type_one,
				R.drawable.class_type_two,R.drawable.class_type_three,
				R.drawable.class_type_four,R.drawable.class_type_five,
				R.drawable.class_type_one,R.drawable.class_type_two,
				R.drawable.class_type_last};
		for (int i = 0; i < classTypList.size(); i++) {
			Button button = (Button) LayoutInflater.from(this).inflate(R.layout.class_type_button, null);
			// The background comes from the grade index, so this loop reads pics[i].
			button.setBackgroundResource(pics[i]);
			button.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			// Overrides the background of the last grade with the final picture. With 3 grades,
			// index 2 shows pics[7] rather than pics[2].
			if(i == classTypList.size() - 1)
				button.setBackgroundResource(pics[pics.length-1]);
			button.setText(classTypList.get(i).toString());
			// The id is the grade index (0, 1, 2...), which onClick maps back to addClassBtn(i).
			button.setId(i);
			button.setPadding(0, AndroidUtils.dip2px(this, 2.0F), 0, 0);
			classTypeLayout.addView(button);
			button.setOnClickListener(this);
			// Clicks the first grade as soon as its listener is attached, so the class row shows
			// grade 0's classes when the screen opens.
			if (i == 0)
				button.performClick();
		}
		if (target == 0) {
			tit_txt.setText("照片浏览");
		} else if (target == 1) {
			tit_txt.setText("考勤");
		} else if (target == 2) {
			tit_txt.setText("一日记录");
		} else if (target == 3) {
			tit_txt.setText("班级列表");
		}
	}

	@Override
	public void onClick(View v) {
		// Ids 0–7 are grade indexes; 10–18 are a class's position within the checked grade (id 13
		// is the fourth class).
		switch (v.getId()) {
		case 0:
			classTypeChecked = addClassBtn(0);
			break;
		case 1:
			classTypeChecked = addClassBtn(1);
			break;
		case 2:
			classTypeChecked = addClassBtn(2);
			break;
		case 3:
			classTypeChecked = addClassBtn(3);
			break;
		case 4:
			classTypeChecked = addClassBtn(4);
			break;
		case 5:
			classTypeChecked = addClassBtn(5);
			break;
		case 6:
			classTypeChecked = addClassBtn(6);
			break;
		case 7:
			classTypeChecked = addClassBtn(7);
			break;
		case 10:
			getClassId(0);
			break;
		case 11:
			getClassId(1);
			break;
		case 12:
			getClassId(2);
			break;
		case 13:
			getClassId(3);
			break;
		case 14:
			getClassId(4);
			break;
		case 15:
			getClassId(5);
			break;
		case 16:
			getClassId(6);
			break;
		case 17:
			getClassId(7);
			break;
		case 18:
			getClassId(8);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取classID
	 * 
	 * @param classIndex
	 */
	private void getClassId(int classIndex) {
		// j counts only classes of the checked grade, in the same order addClassBtn used. The
		// classIndex-th match is therefore the button that was pressed.
		int j = 0;
		for (int i = 0; i < classInfos.size(); i++) {
			// Matches the class's type string against the checked grade's name. For grades
			// ["A","B"] with B checked and classes [x:A, y:B, z:B], a tap on id 11 gives
			// classIndex 1; j is 0 at y and 1 at z, so z is chosen.
			if (classInfos.get(i).getClassType().equals(""+ classTypList.get(classTypeChecked).toString())) {
				if (j == classIndex) {
					// Records the chosen class in the App-wide field before branching, on every
					// target.
					App.SELECTED_CLASS_ID = classInfos.get(i).getClassID();
					if (target == 0) {
						Intent intent = new Intent(ClassInfoActivity.this, StudentInfoActivity.class);
						intent.putExtra("classID", classInfos.get(i).getClassID());
						intent.putExtra("target", target);
						startActivity(intent);
					} else if (target == 1) {
						Intent intent = new Intent(ClassInfoActivity.this, DutyActivity.class);
						intent.putExtra("classID", classInfos.get(i).getClassID());
						startActivity(intent);
					} else if (target == 2) {
						Intent intent = new Intent(ClassInfoActivity.this, DayRecord.class);
						intent.putExtra("classID", classInfos.get(i).getClassID());
						startActivity(intent);
					} else if (target == 3) {
						// Stored in the static field because getStudentId reads it from there and
						// refuses to proceed while it is null.
						ClassInfoActivity.classId = classInfos.get(i).getClassID();
						getStudentId();
					}
				}
				j++;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards a child's result to this activity's caller, but only when both codes equal
		// target, and then closes this screen.
		if (requestCode == target && resultCode == target) {
			setResult(resultCode, data);
			finish();
		}
	}

	public void getStudentId() {
		if (classId == null) {
			ShowToast.showToast(this, "请选择班级", Toast.LENGTH_SHORT);
		} else {
			RequestParams params = new RequestParams();
			params.put("classId", classId);
			// String concatenation turns a missing "teacher_id" preference into the text "null".
			params.put("userId", ""+ this.getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("teacher_id",null));
			Client.post("findStudentListByClassId", params,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									super.onSuccess(statusCode, response);
									// The progress dialog opened in onStart is dismissed here and
									// again in finally, so it closes even when parsing throws.
									progressDialog.dismiss();
									try {
										// Status 1 carries the student array in "m_object"; any
										// other status shows the server's "m_strMessage".
										if (response.getInt("m_istatus") == 1) {
											JSONArray ja = response.getJSONArray("m_object");
											AllCheckDialogItem[] itemz = new AllCheckDialogItem[ja.length()];
											List<String> stringList = new ArrayList<String>();
											for (int i = 0; i < ja.length(); i++) {
												AllCheckDialogItem item = new AllCheckDialogItem();
												// Every student starts unchecked; STUDENTID becomes
												// the item id and STUDENTNAME its label.
												item.setCheck(false);
												item.setId(""+ ja.getJSONObject(i).getString("STUDENTID"));
												item.setItem(""+ ja.getJSONObject(i).getString("STUDENTNAME"));
												itemz[i] = item;
											}

											final AllClickDialog dialog = new AllClickDialog(
													ClassInfoActivity.this, itemz);
											// Clears any earlier selection so an old pick is not
											// returned when the new dialog is confirmed.
											stuIds = "";
											stuName = "";
											dialog.setOnChecked(new AllClickDialog.YesOnclick() {

												@Override
												public void onClick(
														String checkedItem,
														String itemString) {
													dialog.dismiss();
													Log.i("ids-----", ""
															+ checkedItem);
													ClassInfoActivity.stuName = itemString
															.toString();
													ClassInfoActivity.stuIds = checkedItem
															.toString();
													// The dialog's checked ids and labels are stored in
													// the static fields first, then read by
													// BackToManyUploadPhoto.
													BackToManyUploadPhoto();
												}
											});
											dialog.setOnCancel(new AllClickDialog.CancelOnClick() {

												@Override
												public void onClick() {
													// Cancelling the student dialog closes the whole
													// activity, not only the dialog.
													ClassInfoActivity.this.finish();
												}
											});
											dialog.show();
										} else if(response.getInt("m_istatus")==2){
											Log.i("response.getInt(m_istatus) == 2",""+response);
											ShowToast.showToast(
													ClassInfoActivity.this,
													""+ response.getString("m_strMessage"),
													Gravity.BOTTOM);
										}
										else {
											ShowToast.showToast(
													ClassInfoActivity.this,
													""+ response.getString("m_strMessage"),
													Gravity.BOTTOM);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ShowToast
												.showToast(
														ClassInfoActivity.this,
														"服务器出现异常，请联系管理员",
														Gravity.BOTTOM);
									} finally {
										progressDialog.dismiss();
									}

								}

								@Override
								public void onStart() {
									super.onStart();
									progressDialog.show();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										byte[] responseBody, Throwable error) {
									super.onFailure(statusCode, headers,
											responseBody, error);
									progressDialog.dismiss();
									FailureHandle.failureHandle(statusCode,
											headers, responseBody, error,
											ClassInfoActivity.this);
								}
							});
		}
	}

	/**
	 * 点击添加classId按钮
	 * 
	 * @param gradeIndex
	 */
	private int addClassBtn(int gradeIndex) {
		// Clears the previous grade's class buttons, so the row only shows classes of the grade
		// just chosen.
		classLayout.removeAllViews();
		Integer[] class_pics = { R.drawable.class_one, R.drawable.class_two,
				R.drawable.class_three, R.drawable.class_four,
				R.drawable.class_five, R.drawable.class_sex, 
				R.drawable.class_seven,R.drawable.class_eight,
				R.drawable.class_nine};
		// Counts only classes of this grade. It picks the picture and the id k + 10, so the third
		// matching class gets id 12.
		int k = 0;
		for (int i = 0; i < classInfos.size(); i++) {
			if (classInfos.get(i).getClassType().equals(""+ classTypList.get(gradeIndex).toString())) {
				Button button = (Button) LayoutInflater.from(this).inflate(R.layout.class_button, null);
				button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				button.setBackgroundResource(class_pics[k]);
				button.setText(classInfos.get(i).getClassName());
				button.setId(k + 10);
				button.setOnClickListener(this);
				classLayout.addView(button);
				k++;
			}
		}
		// Returns the grade index unchanged so onClick can store it in classTypeChecked.
		return gradeIndex;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks every touch event passed here as consumed.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the progress dialog if the activity stops while a request is still running.
		progressDialog.dismiss();
	}

	/**
	 * 返回到批量上传图片页面
	 */
	public void BackToManyUploadPhoto() {
		// Only the student-picking flow (target 3) sets a result; for any other target the
		// activity just goes back with no result data.
		if (target == FORMART) {
			Intent classIntent = new Intent();
			classIntent.putExtra("classId", classId);
			classIntent.putExtra("stuIds", stuIds);
			classIntent.putExtra("stuName", stuName);
			setResult(FORMART, classIntent);
		}
		// Leaves through the normal back path. The explicit finish keeps the activity closing
		// either way.
		super.onBackPressed();
		finish();
	}

}
