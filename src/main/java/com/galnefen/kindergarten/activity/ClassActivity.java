/*
 * Lists the teacher's classes saved at login and lets the user pick one or several. In single mode
 * a tap either returns that class or, in the video-upload flow, opens ClassMembersActivity for it.
 * In multi mode the OK button collects the checked rows. Classes passed in key_selected_class
 * start checked, matched by CLASSID.
 */
package com.galnefen.kindergarten.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.ClassUploadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级: 老师所带的班级 (登录时存的 Permission.ClassData)。
 * 单选时 (key_to_next_activity=6) 返回 key_selected_class; key_selected_multi=true 时多选, 返回 key_result_selected_class。
 */
public class ClassActivity extends ActivityBase implements AdapterView.OnItemClickListener {

	/**
	 * Row i of the list is mClassData.get(i), because the names list is built in the same order.
	 */
	private final ArrayList<ClassUploadInfo> mClassData = new ArrayList<ClassUploadInfo>();
	private ListView mListView;
	private boolean mMulti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class);
		((TextView) findViewById(R.id.backlog_tit_txt)).setText("选择班级");
		findViewById(R.id.backlog_tit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMulti = getIntent().getBooleanExtra("key_selected_multi", false);
		List<ClassUploadInfo> selected = getIntent().getParcelableArrayListExtra("key_selected_class");
		List<String> names = new ArrayList<String>();
		mClassData.addAll(classes(this));
		for (ClassUploadInfo info : mClassData) {
			names.add(info.CLASSNAME);
		}
		mListView = (ListView) findViewById(R.id.class_list);
		mListView.setChoiceMode(mMulti ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, mMulti ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, names));
		mListView.setOnItemClickListener(this);
		// Compares every class with every preselected one by CLASSID; a missing extra skips the
		// loop.
		for (int i = 0; selected != null && i < mClassData.size(); i++) {
			for (ClassUploadInfo s : selected) {
				if (mClassData.get(i).CLASSID.equals(s.CLASSID)) {
					mListView.setItemChecked(i, true);
				}
			}
		}
		Button ok = (Button) findViewById(R.id.class_ok);
		// The button appears only in multi mode, because single mode finishes on a tap.
		ok.setVisibility(mMulti ? View.VISIBLE : View.GONE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<ClassUploadInfo> result = new ArrayList<ClassUploadInfo>();
				for (int i = 0; i < mClassData.size(); i++) {
					if (mListView.isItemChecked(i)) {
						mClassData.get(i).isSelected = true;
						result.add(mClassData.get(i));
					}
				}
				// An empty selection keeps the screen open.
				if (result.isEmpty()) {
					showToast("请选择班级");
					return;
				}
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("key_result_selected_class", result));
				finish();
			}
		});
	}

	/** 老师所带的班级 (登录时存的 Permission.ClassData) */
	public static ArrayList<ClassUploadInfo> classes(Context context) {
		ArrayList<ClassUploadInfo> list = new ArrayList<ClassUploadInfo>();
		try {
			// Permission is saved as JSON at login; the "{}" default and optJSONArray give an
			// empty list when nothing is stored.
			JSONArray classes = new JSONObject(context.getSharedPreferences("user_info", MODE_PRIVATE)
					.getString("Permission", "{}")).optJSONArray("ClassData");
			for (int i = 0; classes != null && i < classes.length(); i++) {
				ClassUploadInfo info = new ClassUploadInfo();
				info.CLASSID = classes.getJSONObject(i).getString("ClassID");
				info.CLASSNAME = classes.getJSONObject(i).getString("ClassName");
				// ClassType may be absent, in which case optString gives an empty string; ClassID
				// and ClassName must be present.
				info.CLASSTYPENAME = classes.getJSONObject(i).optString("ClassType");
				list.add(info);
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing, and the classes read so far are returned.
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In the single-mode video-upload flow the tap moves on to the child list instead of
		// returning a result, and this screen finishes so that Back skips it.
		if (!mMulti && getIntent().getIntExtra("key_to_next_activity", -1) == ClassMembersActivity.TAG_NEXT_ACTIVITY_VIDEO_UPLOAD) {
			// 上传视频选个人: 再选这个班的学生
			ArrayList<ClassUploadInfo> selected = new ArrayList<ClassUploadInfo>();
			selected.add(mClassData.get(position));
			startActivity(new Intent(this, ClassMembersActivity.class).putParcelableArrayListExtra(ClassMembersActivity.KEY_CLASS_LIST, selected)
					.putExtra(ClassMembersActivity.KEY_TO_NEXT_ACTIVITY, ClassMembersActivity.TAG_NEXT_ACTIVITY_VIDEO_UPLOAD));
			finish();
		} else if (!mMulti) {
			setResult(RESULT_OK, new Intent().putExtra("key_selected_class", mClassData.get(position)));
			finish();
		}
	}
}
