/*
 * Builds a dialog without a title that holds a plain list of 30 day labels, and hands item clicks
 * straight to the caller's listener.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 通知有效天数选择框：1 到 30 天，点中第 position 项即 position + 1 天，由调用者的 listener 处理。
 */
public class SendMsgDeadlineDialog extends Dialog {

	public SendMsgDeadlineDialog(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		// Called before setContentView, because window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String[] days = new String[30];
		for (int i = 0; i < days.length; i++) {
			days[i] = (i + 1) + "天";
		}
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, days));
		list.setOnItemClickListener(listener);
		setContentView(list);
	}
}
