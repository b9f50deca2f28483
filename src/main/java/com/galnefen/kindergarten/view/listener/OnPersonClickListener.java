/*
 * Opens OthersPeopleActivity for one person when the bound view is clicked, passing the person's
 * id and type as intent extras.
 */
package com.galnefen.kindergarten.view.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galnefen.kindergarten.activity.OthersPeopleActivity;

/**
 * 点击图像或者姓名的事件监听
 */
public class OnPersonClickListener implements View.OnClickListener {
	private String mPersonId;
	private Integer mPersonType;
	private Activity mActivity;

	public OnPersonClickListener(Activity activity, String personId, Integer personType) {
		mPersonId = personId;
		mPersonType = personType;
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity, OthersPeopleActivity.class);
		intent.putExtra("key_user_id", mPersonId);
		// An Integer matches the Serializable overload of putExtra, so the type is stored as an
		// object extra and may be null.
		intent.putExtra("key_user_type", mPersonType);
		mActivity.startActivity(intent);
	}
}
