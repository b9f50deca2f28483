/*
 * Settings screen with a tab-visibility switch, an update check, a back button and a logout
 * button. The switch reads "isShowTab" from the "main_setting" preferences (true when absent) and
 * writes it back on every change. Logout clears the saved password and teacher id, stops
 * GetMessageService, opens LoginActivity with "mainSet" set, then closes every activity that
 * activityTaskManager tracks.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.UpdateManager;
import com.galnefen.kindergarten.service.GetMessageService;

public class MainSetting extends ActivityBase{
	CheckBox cBox=null;
	Button out_login=null;
	Button back=null;
	TextView titTxt=null;
	SharedPreferences shared=null;
	CheckBox isMSGHint;//消息提示开关
	CheckBox vibratorHint;
	CheckBox mediaHint;
	Button software_update;
	private  UpdateManager updateManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting);
		cBox=(CheckBox)findViewById(R.id.main_isShowTable);
		out_login=(Button)findViewById(R.id.out_login);
		software_update = (Button) findViewById(R.id.chack_update);
		back=(Button)findViewById(R.id.backlog_tit_back);
		titTxt=(TextView)findViewById(R.id.backlog_tit_txt);
		titTxt.setText("设置");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		software_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				UpdateManager.getUpdateManager().checkVersionCode(MainSetting.this, true);
			}
		});
		shared=getSharedPreferences("main_setting", MODE_PRIVATE);
		boolean isChecked=shared.getBoolean("isShowTab", true);
		cBox.setChecked(isChecked);
		
		cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				SharedPreferences.Editor edit=shared.edit();
				edit.putBoolean("isShowTab", isChecked);
				// commit writes synchronously, so the value is stored before the listener returns.
				edit.commit();
			}
		});
		out_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences srdPf=getSharedPreferences("login", MODE_PRIVATE);;
				// Putting null for a key removes it from SharedPreferences, so no password is left
				// for a later automatic login.
				srdPf.edit().putString("userPWD", null).commit();
				Intent it = new Intent(MainSetting.this,LoginActivity.class);
				it.putExtra("mainSet", true);
				SharedPreferences ps=getSharedPreferences("user_info",MODE_PRIVATE);
				ps.edit().remove("teacher_id").commit();
				Intent msgIntent = new Intent(MainSetting.this, GetMessageService.class);
				// Stops the message service so no messages are fetched for the user who logged
				// out.
				stopService(msgIntent);
				startActivity(it);
				// Runs after the login screen has been started, so that screen is launched from
				// this still-running activity.
				activityTaskManager.closeAllActivity();
			}
		});
		
	}
	
}
