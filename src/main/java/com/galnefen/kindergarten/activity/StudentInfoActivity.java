/*
 * Lists the children of the class passed as classID, fetched from findStudentListByClassId, and
 * opens PhotoAlbumActivity for a tapped child with that child's id. ids and names are parallel
 * lists filled together, and the adapter shows names, so the id for row i is ids.get(i).
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级的幼儿列表 (班级选择 target 0), 点击幼儿浏览其相册
 */
public class StudentInfoActivity extends ActivityBase {

	/**
	 * The adapter wraps this list directly, so adding to it and then notifying updates the rows.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info);
		((TextView) findViewById(R.id.backlog_tit_txt)).setText("照片浏览");
		findViewById(R.id.backlog_tit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.student_info_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(StudentInfoActivity.this, PhotoAlbumActivity.class)
						.putExtra("selectStudentId", ids.get(position)));
			}
		});
		RequestParams params = new RequestParams();
		params.put("classId", getIntent().getStringExtra("classID"));
		params.put("userId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		Client.post("findStudentListByClassId", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Dismissed first so that every success path, including the error branches below,
				// closes the dialog.
				progressDialog.dismiss();
				try {
					// Any status other than 1 shows the server's message and leaves the list
					// empty.
					if (response.getInt("m_istatus") != 1) {
						showToast(response.getString("m_strMessage"));
						return;
					}
					JSONArray ja = response.getJSONArray("m_object");
					for (int i = 0; i < ja.length(); i++) {
						// The id is read and added before the name, so a child appears in names
						// only after its id is stored.
						ids.add(ja.getJSONObject(i).getString("STUDENTID"));
						names.add(ja.getJSONObject(i).getString("STUDENTNAME"));
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// the list shows the children parsed so far, each with its id
					adapter.notifyDataSetChanged();
					showToast("数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				// Network and HTTP failures go to the shared failure handler.
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, StudentInfoActivity.this);
			}

			@Override
			public void onStart() {
				// Shown when the request starts; each outcome dismisses it.
				progressDialog.show();
			}
		});
	}
}
