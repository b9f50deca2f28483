/*
 * Shows a short, centered toast whose view is inflated from the toast_text layout, and does
 * nothing when context is null.
 */
package com.galnefen.kindergarten.common.dao;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.kindergarten.R;

public class ShowToast {
	/**
	 * 自定义的Toast显示语句
	 */
	public static final void showToast(Context context,String text,int duration) {
		if (context != null) {
			Toast toast = new Toast(context);
			TextView tx = (TextView) LayoutInflater.from(context).inflate(
					R.layout.toast_text, null);
			tx.setText(text+"");
			// The exact text can't resolve host, and any text longer than 35 characters, is
			// replaced by a fixed server-not-found notice; a 36-character message, for example,
			// never appears verbatim.
			if (text.equals("can't resolve host")||text.length()>35) {
				tx.setText("未找到服务器");
			}
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(tx);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
