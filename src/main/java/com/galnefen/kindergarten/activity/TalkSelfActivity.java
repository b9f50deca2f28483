/*
 * Shows the current teacher's own posts: onCreate binds the views, reads the stored teacher id and
 * adds a list fragment for that id into the frame layout, while the title bar's back and write
 * buttons close the screen or open the post composer. Every touch first passes through
 * dispatchTouchEvent, which hides the comment input bar and the soft keyboard when the touch lands
 * outside that bar while it is shown, then lets normal dispatch continue.
 */
package com.galnefen.kindergarten.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.fragment.TalkAboutSelfListFragment;
import com.galnefen.kindergarten.view.SoftKeyBoardEditText;

public class TalkSelfActivity extends ActivityBase {
	@Bind(R.id.friendship_btnback)
	Button mFriendshipBtnback;
	@Bind(R.id.friendship_tvtitle)
	TextView mFriendshipTvtitle;
	@Bind(R.id.write)
	Button mWrite;
	@Bind(R.id.title_bar)
	RelativeLayout mTitleBar;
	@Bind(R.id.frame_layout)
	FrameLayout mFrameLayout;
	@Bind(R.id.talk_add_comment_btn)
	TextView mTalkAddCommentBtn;
	@Bind(R.id.talk_add_comment_rl)
	RelativeLayout commentsRL;
	@Bind(R.id.talk_comments_et)
	SoftKeyBoardEditText mTalkCommentsEt;
	
	private String mUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout);
		// Binding has to follow setContentView so the ids resolve against the inflated layout, and
		// precede any use of the bound fields.
		ButterKnife.bind(this);
		mFriendshipTvtitle.setText("我的说说");
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		// If no teacher id was saved, the fragment receives null.
		mUserId = sp.getString("teacher_id", null);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.frame_layout, TalkAboutSelfListFragment.get(mUserId, 1))
				.commit();
	}

	@OnClick({ R.id.friendship_btnback, R.id.write })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendship_btnback:
			finish();
			break;
		case R.id.write:
			startActivity(new Intent(TalkSelfActivity.this, SendSpeakActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside the visible comment bar closes it, but the event is still passed on
		// below, so the same tap also reaches the view under it.
		if (isEventInView(ev, commentsRL) == false && commentsRL.getVisibility()==View.VISIBLE) {
			commentsRL.setVisibility(View.GONE);
			// The keyboard helper is a static field on the fragment and may not be set yet, hence
			// the null check.
			if (TalkAboutSelfListFragment.mSoftKeyboardUtil != null) {
				TalkAboutSelfListFragment.mSoftKeyboardUtil.HideSoftKeyboard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断当前点击事件的坐标是否在View的范围内
	 */
	private boolean isEventInView(MotionEvent ev, View view) {
		// Bounds are exclusive on all four edges: a view placed at (0, 800) and sized 720x100
		// contains y=850 but not y=800 or y=900.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return ev.getX() > location[0] && ev.getX() < location[0] + view.getWidth() && ev.getY() > location[1]
				&& ev.getY() < location[1] + view.getHeight();
	}

}
