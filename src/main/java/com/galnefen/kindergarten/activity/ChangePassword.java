/*
 * Lets a teacher change the login password. Tapping the complete button runs changePassword. It
 * checks the current password against the teacher_pwd value in the user_info preferences and
 * checks that both new fields are filled and match, then posts updatePassword. On status 1 it
 * clears the stored credentials, broadcasts the STOP action, opens LoginActivity and closes the
 * open activities; other statuses show the server message.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.Client;
import com.galnefen.kindergarten.common.exception.FailureHandle;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面 (修改密码)
 * 
 */
public class ChangePassword extends ActivityBase implements View.OnClickListener{

	private Button titBack ;
	private TextView title;
	private Button titComplet;
	private EditText oldPassword;
	private EditText newPassword;
	private EditText verifyPassword;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}
	
	private void initView(){
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);
		titComplet = (Button) findViewById(R.id.complete_change_password);
		titComplet.setOnClickListener(this);
		title =(TextView) findViewById(R.id.backlog_tit_txt);
		title.setText("修改密码");
		oldPassword = (EditText) findViewById(R.id.current_password_setting);
		newPassword = (EditText) findViewById(R.id.new_password_setting);
		verifyPassword = (EditText) findViewById(R.id.verify_password_setting);
	}
	
	/**
	 * 更新密码
	 */
	private void changePassword(){
		Editable old = oldPassword.getText();
		Editable newP= newPassword.getText();
		Editable verify = verifyPassword.getText();
		// Checks run locally in order: wrong current password, then the two new fields through
		// isNull from ActivityBase, then a mismatch; each failure shows its own toast and sends no
		// request.
		if(!old.toString().equals(getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_pwd",null))){
			showToast("输入密码错误");
		}else if(!isNull(newP) && !isNull(verify)){
			if(!newP.toString().equals(verify.toString())){
				showToast("两次密码输入不一致");
			}else{
				RequestParams params = new RequestParams();
				params.put("UserId", getSharedPreferences("user_info", MODE_PRIVATE).getString("teacher_id",null));
				params.put("OldPassword", old.toString().trim()+"");
				params.put("NewPassword", newP.toString().trim()+"");
				Client.post("updatePassword", params, new JsonHttpResponseHandler(){
					
					
					@Override public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						progressDialog.dismiss();
						try {
							if(response.getInt("m_istatus")==1){
								// Success erases userPWD in the login preferences and teacher_id
								// in user_info before the login screen is started with the mainSet
								// extra set to true.
								getSharedPreferences("login", MODE_PRIVATE)
								.edit()
								.putString("userPWD",
										null)
								.commit();
								Intent intent = new Intent(ChangePassword.this,LoginActivity.class);
								intent.putExtra("mainSet", true);
								getSharedPreferences("user_info", MODE_PRIVATE).edit().remove("teacher_id").commit();
								sendBroadcast(new Intent("com.galnefen.kindergarten.STOP"));
								startActivity(intent);
								activityTaskManager.closeAllActivity();
							}else{
								ChangePassword.this.showToast(response.getString("m_strMessage"));
							}
						} catch (JSONException e) {
							// A reply without m_istatus or m_strMessage lands here; the finally
							// block dismisses the progress dialog in every case.
							ChangePassword.this.showToast("数据异常");
						}finally{
							progressDialog.dismiss();
						}
					}

					@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						progressDialog.dismiss();
						FailureHandle.failureHandle(statusCode, headers, responseBody, error,ChangePassword.this);
					}

					@Override public void onStart() {
						super.onStart();
						progressDialog.show();
					}
					
				});
			}
			
		}else{
			showToast("请输入完整密码");

		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == titBack){
			finish();
		}else if(v== titComplet){

			changePassword();
		}
		
	}

}
