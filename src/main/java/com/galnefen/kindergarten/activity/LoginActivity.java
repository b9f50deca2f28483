/*
 * Login screen that skips itself when a teacher id is already saved, unless it is opened with
 * mainSet. On a tap it checks both fields and posts teacherLogin. On status 1 it saves the
 * returned user to two preference files and the local user table, then opens MainActivity. Other
 * screens read those saved values, such as teacher_id and Permission.
 */
package com.galnefen.kindergarten.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.dao.XXTYUserDao;
import com.galnefen.kindergarten.common.exception.FailureHandle;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面; 退出登录后以 mainSet=true 打开, 此时不自动进入主界面
 */
public class LoginActivity extends ActivityBase implements View.OnClickListener {

	private EditText account;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved teacher_id counts as still logged in; mainSet forces the form to show instead.
		if (!getIntent().getBooleanExtra("mainSet", false)
				&& getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null) != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// The return stops the layout from being set on a screen that is already finishing.
			return;
		}
		setContentView(R.layout.activity_login);
		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
		// Pre-fills the last account saved by saveUser.
		account.setText(getSharedPreferences("settings", MODE_PRIVATE).getString("account", ""));
		Button login = (Button) findViewById(R.id.login_button);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is sent as typed; isNull still rejects a
		// password made only of spaces.
		final String name = account.getText().toString().trim();
		final String pwd = password.getText().toString();
		if (isNull(name)) {
			showToast("请输入账号");
			return;
		}
		if (isNull(pwd)) {
			showToast("请输入密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("Account", name);
		params.put("Password", pwd);
		Client.post("teacherLogin", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// onStart showed the dialog, and each outcome dismisses it.
				progressDialog.dismiss();
				try {
					if (response.getInt("m_istatus") == 1) {
						// Saved before moving on, because MainActivity builds its class lists from
						// the stored Permission.
						saveUser(name, pwd, response.getJSONObject("m_object"));
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					} else {
						showToast(response.getString("m_strMessage"));
					}
				} catch (JSONException e) {
					// A response with missing fields ends here, and the user stays on this screen.
					showToast("数据异常");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, LoginActivity.this);
			}

			@Override
			public void onStart() {
				progressDialog.show();
			}
		});
	}

	/**
	 * 保存登录信息: user_info, settings 和 xxtyuser 表的第一行
	 */
	private void saveUser(String name, String pwd, JSONObject user) throws JSONException {
		String teacherId = user.getString("TeacherId");
		// Every field is read as an argument before commit runs, so a missing field throws before
		// anything is written to user_info.
		getSharedPreferences("user_info", MODE_PRIVATE).edit()
				.putString("teacher_id", teacherId)
				.putString("kindgarten_id", user.getString("KindId"))
				.putString("partition_code", user.getString("PartitionCode"))
				.putString("teacher_pwd", pwd)
				.putString("teacher_nick_name", user.getString("NickName"))
				.putString("teacher_photo", user.getString("Photo"))
				.putString("Permission", user.getJSONObject("Permission").toString())
				.commit();
		getSharedPreferences("settings", MODE_PRIVATE).edit()
				.putString("account", name)
				.putString("userId", teacherId)
				.commit();
		ContentValues values = new ContentValues();
		values.put("userId", teacherId);
		values.put("kindId", user.getString("KindId"));
		values.put("partitionCode", user.getString("PartitionCode"));
		values.put("name", user.getString("NickName"));
		values.put("avatar", user.getString("Photo"));
		SQLiteDatabase db = XXTYUserDao.getIstance().getHelper().getWritableDatabase();
		// Updates only the row whose _id is 1; if that row does not exist, nothing is written.
		db.update("xxtyuser", values, "_id=?", new String[] { "1" });
		db.close();
	}
}
