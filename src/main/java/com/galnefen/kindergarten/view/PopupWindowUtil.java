/*
 * Keeps one static PopupWindow, so a tab popup opened by showSystemnotifyTabWindow can later be
 * closed from anywhere with closePopupWindow.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

public class PopupWindowUtil {

	private static PopupWindow popupSuggestion = null;

	/**
	 * 显示系统通知标签弹出框
	 */
	public static View showSystemnotifyTabWindow(Context context, View view) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewlay = inflater.inflate(
				R.layout.popupwindow_systemnotify_tab, null);

		// The size is 100 by 50 dp converted to pixels. Each call makes a new popup and replaces
		// the static reference, so closePopupWindow dismisses only the latest one.
		popupSuggestion = new PopupWindow(viewlay,
				AndroidUtils.dip2px(context, 100f),
				AndroidUtils.dip2px(context, 50f));

		if (!popupSuggestion.isShowing()) {
			popupSuggestion.setFocusable(true);
			popupSuggestion.setBackgroundDrawable(new BitmapDrawable());

			popupSuggestion.showAsDropDown(view, 5, 0);
			popupSuggestion.update();
		}
		return viewlay;
	}


	/**
	 * 关闭弹出框
	 */
	public static void closePopupWindow() {
		// After the first dismissal the reference is null, so calling this before any show, or a
		// second time, does nothing.
		if (popupSuggestion != null) {
			popupSuggestion.dismiss();
			popupSuggestion = null;
			System.gc();// 清除内存
		}
	}
}
