/*
 * Shows the settings screen, where each row's click opens another screen or starts an action, all
 * routed through one onClick. findView looks the views up during onCreate and registers this
 * activity as the listener on the back button, logout and each row. Logout first signs out through
 * XxtyHxSDKHelper. Only on success does it clear the stored password and teacher id, broadcast the
 * STOP action, open LoginActivity and close all activities through activityTaskManager.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.SaveAllStudent;
import com.galnefen.kindergarten.common.UpdateManager;
import com.galnefen.kindergarten.common.bean.Student;
import com.galnefen.kindergarten.hx.XxtyHxSDKHelper;

import java.util.ArrayList;
import java.util.List;

public class Setting extends ActivityBase implements View.OnClickListener{
	// titile
	private Button titBack;
	private TextView titTxt;

	private LinearLayout normalSetting;
	private LinearLayout chanagePassword;
	private LinearLayout chackUpdate;
	private LinearLayout updateKindergartenInfo;
	private LinearLayout onlineAssistence;
	private LinearLayout feedback;
	private LinearLayout newFeatures;
	private LinearLayout aboutMe;

	private Button logout;

	private List<Student> studentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findView();

	}

	private void findView() {
		titBack = (Button) findViewById(R.id.backlog_tit_back);
		titBack.setOnClickListener(this);

		titTxt = (TextView) findViewById(R.id.backlog_tit_txt);
		titTxt.setText("设置");

		normalSetting = (LinearLayout) findViewById(R.id.normal_setting_ll);
		chanagePassword = (LinearLayout) findViewById(R.id.change_password_ll);
		chackUpdate = (LinearLayout) findViewById(R.id.chack_update_ll);
		onlineAssistence = (LinearLayout) findViewById(R.id.online_assistence_ll);
		feedback = (LinearLayout) findViewById(R.id.feedbace_ll);
		newFeatures = (LinearLayout) findViewById(R.id.new_features_introduce);
		aboutMe = (LinearLayout) findViewById(R.id.about_me_ll);

		updateKindergartenInfo=(LinearLayout) findViewById(R.id.update_Kindergarten_Info_ll);
		
		logout = (Button) findViewById(R.id.log_out);

		logout.setOnClickListener(this);
		normalSetting.setOnClickListener(this);
		chanagePassword.setOnClickListener(this);
		chackUpdate.setOnClickListener(this);
		onlineAssistence.setOnClickListener(this);
		feedback.setOnClickListener(this);
		newFeatures.setOnClickListener(this);
		aboutMe.setOnClickListener(this);
		updateKindergartenInfo.setOnClickListener(this);

		studentList=new ArrayList<Student>();
	}

	@Override
	public void onClick(View v) {
		// Identity comparison against the stored views picks the action; a view that matches none
		// does nothing.
		if (v == normalSetting) {
			startActivity(new Intent(this, NormalSetting.class));
		} else if (v == chanagePassword) {
			startActivity(new Intent(this, ChangePassword.class));
		} else if (v == chackUpdate) {
            // Asks UpdateManager to check the version code, passing this activity and true.
            UpdateManager.getUpdateManager().checkVersionCode(this, true);
        } else if(v ==updateKindergartenInfo) {
			// Calls SaveAllStudent.saveAllStudent with true; no screen is opened.
			SaveAllStudent.saveAllStudent(true);
        } else if(v==onlineAssistence) {
			startActivity(new Intent(this, OnlineAssistence.class));
		} else if(v==feedback) {
			startActivity(new Intent(this, Feedback.class));
		} else if(v==newFeatures) {
			startActivity(new Intent(this, NewFeaturesIntroduce.class));
		} else if(v==aboutMe) {
			startActivity(new Intent(this, About.class));
		} else if (v == logout) {
            // Nothing local is cleared until the sign-out callback reports success; onError and
            // onProgress do nothing, so a failed sign-out leaves the user on this screen with
            // stored data intact.
            XxtyHxSDKHelper.getInstance().logout(new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The password is overwritten with null and teacher_id is removed; teacher_id
                    // is the id SendSpeakActivity reads when posting.
                    getSharedPreferences("login", MODE_PRIVATE).edit().putString("userPWD", null).commit();
                    Intent intent1 = new Intent(Setting.this, LoginActivity.class);
                    intent1.putExtra("mainSet", true);
                    getSharedPreferences("user_info", MODE_PRIVATE).edit().remove("teacher_id").commit();
                    sendBroadcast(new Intent("com.galnefen.kindergarten.STOP"));
                    startActivity(intent1);
                    activityTaskManager.closeAllActivity();
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
		}else if (v == titBack) {
			this.finish();
		}
	}
}
