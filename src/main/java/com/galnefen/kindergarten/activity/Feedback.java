/*
 * Feedback form: the submit button posts the typed opinion and phone number to the "opinionAddNew"
 * endpoint, together with the stored teacher and kindergarten ids, the app version and a device
 * descriptor. The progress dialog opens when the request starts and is dismissed after success or
 * failure. On success the activity stack is cut back to MainActivity; otherwise the server's
 * message or a parse error is shown.
 */
package com.galnefen.kindergarten.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends ActivityBase implements View.OnClickListener {
	private Button tit_back;
	private TextView tit_text;
	private EditText opinion, phone;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findView();
	}

	private void findView() {
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_back.setOnClickListener(this);
		tit_text = (TextView) findViewById(R.id.backlog_tit_txt);
		tit_text.setText("意见反馈");

		opinion = (EditText) findViewById(R.id.opinion_content);
		phone = (EditText) findViewById(R.id.suggest_setting_phone);

		submit = (Button) findViewById(R.id.feedback_submit);
		submit.setOnClickListener(this);
	}

	private void submitOpinion() {
		RequestParams params = new RequestParams();
		// Ids come from the "user_info" preferences; when a key is absent getString yields null,
		// and that null is what gets put.
		params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id", null));
		params.put("Phone", phone.getText().toString());
		params.put("Content", opinion.getText().toString());
		params.put("KindId", getSharedPreferences("user_info", MODE_PRIVATE).getString("kindgarten_id", null));
		params.put("VersionCode", AndroidUtils.getVersionInfo(this)[0]);
		// Manufacturer, model and build fingerprint are joined by underscores to describe the
		// device.
		params.put("PhoneBrand", android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL + "_" + android.os.Build.FINGERPRINT);
		Client.post("opinionAddNew", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// An m_istatus of 1 marks success; any other value shows the m_strMessage
					// text.
					if (response.getInt("m_istatus") == 1) {// 成功
						showToast("谢谢您的建议");
						activityTaskManager.closeAllActivityExceptOne("MainActivity");
					} else {
						showToast("" + response.getString("m_strMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("数据解析出错");
				} finally {
					progressDialog.dismiss();
				}
			}

			// 请求开始
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// On failure the dialog is dismissed before the status, headers and body are
				// handed to FailureHandle.
				progressDialog.dismiss();
				FailureHandle.failureHandle(statusCode, headers, responseBody, error, Feedback.this);
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v == tit_back) {
			finish();
		} else if (v == submit) {
			submitOpinion();
		}
	}
}
