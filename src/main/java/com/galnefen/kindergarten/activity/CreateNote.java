/*
 * A screen for creating a new to-do item; its only wired control is the back button, which
 * finishes the screen.
 */
package com.galnefen.kindergarten.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnefen.kindergarten.R;

/**
 * 新建待办事务(待办事务界面的"新建")
 */
public class CreateNote extends ActivityBase implements View.OnClickListener {

	private Button tit_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_note);
		((TextView) findViewById(R.id.backlog_tit_txt)).setText("新建事务");
		tit_back = (Button) findViewById(R.id.backlog_tit_back);
		tit_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compared by reference with the saved button, so only that view closes the screen.
		if (v == tit_back) {
			finish();
		}
	}
}
