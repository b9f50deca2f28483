/*
 * Base screen that gives each subclass a progress dialog, the app's upload manager, toast and
 * blank-text helpers, and a foreground flag. onCreate registers the screen with
 * ActivityTaskManager under its simple class name, and onDestroy removes it, so subclasses must
 * call through to both.
 */
package com.galnefen.kindergarten.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.galnefen.kindergarten.App;
import com.galnefen.uploadlib.manager.UploadManager;

/**
 * 所有界面的基类: 进度框、界面管理、上传管理、提示
 */
public class ActivityBase extends FragmentActivity {

	public ProgressDialog progressDialog;
	public ActivityTaskManager activityTaskManager = ActivityTaskManager.getInstance();
	public UploadManager uploadManager;
	private boolean show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		uploadManager = App.getInstance().getUploadManager();
		activityTaskManager.putActivity(getClass().getSimpleName(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// show is true only between onResume and onPause.
		show = true;
	}

	@Override
	protected void onPause() {
		show = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog that a pending request may have left open before the window goes away.
		progressDialog.dismiss();
		activityTaskManager.removeActivity(getClass().getSimpleName(), this);
		super.onDestroy();
	}

	/** 界面是否在前台 */
	public boolean isShow() {
		return show;
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 为空或只有空格 */
	public boolean isNull(CharSequence text) {
		// Trims before measuring, so a text of only spaces counts as empty.
		return text == null || text.toString().trim().length() == 0;
	}
}
