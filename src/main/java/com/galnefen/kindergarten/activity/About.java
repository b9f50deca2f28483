/*
 * Shows a title and a block of text from string resources, with a back button that finishes the
 * screen; subclasses set titleRes and textRes in their constructors, which run before onCreate
 * reads them.
 */
package com.galnefen.kindergarten.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnefen.kindergarten.R;

/**
 * 关于我们：标题加一段说明文字（新功能介绍、在线帮助用同一界面，换标题和文字）
 */
public class About extends ActivityBase {

	protected int titleRes = R.string.about_title;
	protected int textRes = R.string.about_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.backlog_tit_txt)).setText(titleRes);
		((TextView) findViewById(R.id.about_text)).setText(textRes);
		findViewById(R.id.backlog_tit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
