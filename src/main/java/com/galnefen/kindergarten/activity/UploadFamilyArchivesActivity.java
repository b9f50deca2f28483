/*
 * Records a home visit for one child: a title, content and optional photos picked from
 * AlbumActivity. upload sends the text and the photos' MD5s to the home-visit service. If photos
 * were chosen, the batch number in the reply starts an upload of the files through the shared
 * upload manager and opens the progress screen. The screen closes after any reply with status 1.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.bean.ClassMembersInfo;
import com.galnefen.uploadlib.MD5;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 记录家访: 主题, 内容和照片; 记录交给文件服务 (homeVisit), 照片按批次上传, 之后在家访档案中显示
 */
public class UploadFamilyArchivesActivity extends ActivityBase implements View.OnClickListener {

	private static final int REQUEST_PHOTOS = 1;
	/**
	 * The child arrives as key_selected_students; onCreate reads its name right away, so the extra
	 * must be present.
	 */
	private ClassMembersInfo mStudent;
	private EditText mTitle;
	private EditText mContent;
	private TextView mPhotos;
	/**
	 * Starts empty, so a visit can be saved without picking any photos.
	 */
	private ArrayList<String> mUploadFiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_family_archives);
		mStudent = getIntent().getParcelableExtra("key_selected_students");
		((TextView) findViewById(R.id.backlog_tit_txt)).setText("记录家访");
		((TextView) findViewById(R.id.family_archives_student)).setText(mStudent.getSTUDENTNAME());
		mTitle = (EditText) findViewById(R.id.family_archives_title);
		mContent = (EditText) findViewById(R.id.family_archives_content);
		mPhotos = (TextView) findViewById(R.id.family_archives_photos);
		findViewById(R.id.backlog_tit_back).setOnClickListener(this);
		findViewById(R.id.upload).setOnClickListener(this);
		mPhotos.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backlog_tit_back) {
			finish();
		} else if (v == mPhotos) {
			// Allows up to 30 photos, starting from an empty preselection.
			startActivityForResult(new Intent(this, AlbumActivity.class).putExtra(AlbumActivity.KEY_SELECT_TYPE, AlbumActivity.MULTI_SELECT)
					.putExtra(AlbumActivity.KEY_MAX_SELECT, 30).putStringArrayListExtra("photoUrlList", new ArrayList<String>()),
					REQUEST_PHOTOS);
		} else if (isNull(mTitle.getText())) {
			showToast("请输入家访主题");
		} else {
			upload();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
			// Replaces the earlier choice instead of adding to it.
			mUploadFiles = data.getStringArrayListExtra("photoUrlList");
			mPhotos.setText("已选 " + mUploadFiles.size() + " 张照片");
		}
	}

	private void upload() {
		List<String> md5 = new ArrayList<String>();
		for (String path : mUploadFiles) {
			try {
				// A file that cannot be found is logged and gets no entry in md5.
				md5.add(MD5.encode(path));
			} catch (FileNotFoundException e) {
				Timber.e(e, path);
			}
		}
		// The teacher id serves as both UserId and the upload guid.
		final String guid = getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null);
		RequestParams params = new RequestParams();
		params.put("UserId", guid);
		params.put("StudentGuid", mStudent.getSTUDENTGUID());
		params.put("VisitInfo", mTitle.getText().toString());
		params.put("VisitContent", mContent.getText().toString());
		params.put("fileMd5", new Gson().toJson(md5));
		Client.sktHomeVisit(params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.dismiss();
				try {
					if (response.getInt("m_istatus") != 1) {
						showToast(response.getString("m_strMessage"));
						return;
					}
					// Without photos there is no batch to start, so only the record is saved.
					if (!mUploadFiles.isEmpty()) {
						String batchId = response.getJSONObject("m_object").getString("batchNumber");
						// Hands the batch number from the reply, the file paths and the teacher id
						// to the upload manager, at priority 0.
						uploadManager.batchId(batchId).files(mUploadFiles).guid(guid).priority(0).desc("上传家访").start();
						startActivity(new Intent(UploadFamilyArchivesActivity.this, PhotoUploadProcessActivity.class));
					}
					finish();
				} catch (JSONException e) {
					showToast("数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				progressDialog.dismiss();
				// On failure the screen and its input stay, so the user can try again.
				showToast("网络异常,请重试");
			}

			@Override
			public void onStart() {
				progressDialog.show();
			}
		});
	}
}
