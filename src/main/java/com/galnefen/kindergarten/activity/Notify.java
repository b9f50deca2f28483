/*
 * Hosts three notification tabs (sent, received, send) in one content frame and switches between
 * them by replacing the fragment in flContent. onCreate builds the three fragments once and picks
 * the starting tab. onClick maps the back button to finish and each tab to changeContent, which
 * keeps the tab highlight and the shown fragment in step through currentView. Student selections
 * reported by the parent activity are passed on to the single listener set through register.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.selectewigdet.SeletedActivity;
import com.galnefen.selectewigdet.StudentInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify extends SeletedActivity implements View.OnClickListener {

	/**
	 * Callback that receives the students chosen through the parent activity's multiple selection.
	 */
	public static interface SeletedStudent {

		public void multipleSeleted(List<StudentInfo> mList);
	}

	private FragmentManager mFragmentManager;

	private Button tit_back;
	private TextView tit_txt;
	private CheckedTextView ctvSendNotification;
	private CheckedTextView ctvHasBeenSent;
	private CheckedTextView ctvHaveReceived;
	private FrameLayout flContent;
	private Fragment fHasBeenSent;
	private Fragment fHaveReceived;
	private Fragment fSendNotification;
	private FragmentTransaction fTransaction;

	//已发通知
	private final int HasBeenSent = 0;
	//已收通知
	private final int HaveReceived = 1;
	//发送通知
	private final int SendNotification = 2;
	/**
	 * -1 matches no tab, so the first changeContent call has nothing to deselect and does not
	 * return early.
	 */
	private int currentView = -1;

	private Bundle PermissionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		mFragmentManager = getSupportFragmentManager();
		fHasBeenSent = new FragmentHasBeenSent();
		fHaveReceived = new FragmentHaveReceived();
		fSendNotification = new FragmentSendNotification();

		Intent intent = getIntent();

		// When opened with src "MNotification", the received tab is always shown first. Otherwise
		// users whose role may send start on the send tab, and everyone else starts on received.
		if (intent != null
				&& "MNotification".equals(intent.getStringExtra("src"))) {
			changeContent(HaveReceived);
		} else if (checkPermission()) {
			changeContent(SendNotification);
		} else {
			changeContent(HaveReceived);
		}
	}

	private void findView() {
		setContentView(this, R.layout.activity_notify);
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_txt = (TextView) findViewById(R.id.backlog_tit_txt);

		ctvSendNotification = (CheckedTextView) findViewById(R.id.ctvSendNotification);
		ctvHaveReceived = (CheckedTextView) findViewById(R.id.ctvHaveReceived);
		ctvHasBeenSent = (CheckedTextView) findViewById(R.id.ctvHasBeenSent);

		flContent = (FrameLayout) findViewById(R.id.flContent);

		tit_txt.setText("通知");

		tit_back.setOnClickListener(this);
		ctvHasBeenSent.setOnClickListener(this);
		ctvHaveReceived.setOnClickListener(this);
		ctvSendNotification.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlog_tit_back:
			finish();
			break;
		case R.id.ctvSendNotification:
			changeContent(SendNotification);
			break;
		case R.id.ctvHaveReceived:
			changeContent(HaveReceived);
			break;
		case R.id.ctvHasBeenSent:
			changeContent(HasBeenSent);
			break;
		}
	}

	/**
	 * A tap on the tab already shown returns early, so its fragment is not replaced again.
	 * Otherwise the previous tab is unchecked with red text, the new tab is checked with white
	 * text, and its fragment replaces whatever flContent holds, reusing the instances made in
	 * onCreate. For example, tapping sent while received is shown unchecks received and puts
	 * fHasBeenSent in the frame.
	 */
	private void changeContent(int flag) {
		if(currentView == flag){
			return;
		}
		
		switch (currentView) {
			case HasBeenSent:
				ctvHasBeenSent.setChecked(false);
				ctvHasBeenSent.setTextColor(Color.parseColor("#B33636"));
				break;
			case HaveReceived:
				ctvHaveReceived.setChecked(false);
				ctvHaveReceived.setTextColor(Color.parseColor("#B33636"));
				break;
			case SendNotification:
				ctvSendNotification.setChecked(false);
				ctvSendNotification.setTextColor(Color.parseColor("#B33636"));
				break;
		}

		currentView = flag;

		fTransaction = mFragmentManager.beginTransaction();
		switch (flag) {
			case HasBeenSent:
				ctvHasBeenSent.setChecked(true);
				ctvHasBeenSent.setTextColor(Color.WHITE);
				fTransaction.replace(R.id.flContent, fHasBeenSent,
						"HasBeenSent");
				break;
			case HaveReceived:
				ctvHaveReceived.setChecked(true);
				ctvHaveReceived.setTextColor(Color.WHITE);
				fTransaction.replace(R.id.flContent, fHaveReceived,
						"HaveReceived");
				break;
			case SendNotification:
				ctvSendNotification.setChecked(true);
				ctvSendNotification.setTextColor(Color.WHITE);
				fTransaction.replace(R.id.flContent, fSendNotification,
						"SendNotification");
				break;
		}
		// Skips the state-saved check, so a switch made after the activity's state is saved still
		// runs, though it can be lost if the activity is recreated.
		fTransaction.commitAllowingStateLoss();
	}

	private SeletedStudent target;

	/**
	 * An empty default, invalid JSON or a missing RoleType key throws JSONException and yields
	 * false, and any RoleType other than 1 or 2 also leaves result false.
	 */
	private boolean checkPermission() {
		boolean result = false;
		String strPermission = getSharedPreferences("user_info", MODE_PRIVATE)
				.getString("Permission", "");
		try {
			// RoleType 1 and 2 may send notifications, 3 may not
			JSONObject jo = new JSONObject(strPermission);
			if (jo.getInt("RoleType") == 1 || jo.getInt("RoleType") == 2) {
				result = true;
			} else if (jo.getInt("RoleType") == 3) {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Only one target is held: a later call replaces the earlier one, and selections that arrive
	 * before any call are dropped.
	 */
	public void register(SeletedStudent target) {
		this.target = target;
	}

	/*
	 * 获取选择学生
	 */
	@Override
	protected void multipleSeleted(List<StudentInfo> seleted) {
		if (null != target) {
			target.multipleSeleted(seleted);
		}
	}

}
