/*
 * Holds an activity and its input method manager, so it can hide or show the soft keyboard for
 * that activity's window.
 */
package com.galnefen.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示/隐藏软键盘
 */
public class SoftKeyboardUtil {

	private Activity mActivity;
	private InputMethodManager mImm;

	public SoftKeyboardUtil(Activity activity) {
		mActivity = activity;
		mImm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void HideSoftKeyboard() {
		// With nothing focused, the decor view's window token is used so the keyboard still hides.
		View v = mActivity.getCurrentFocus();
		if (v == null) {
			v = mActivity.getWindow().getDecorView();
		}
		mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** viewId 为 -1 时给当前获得焦点的 View 弹出键盘 */
	public void ShowSoftKeyboard(int viewId) {
		// When the view cannot be found, or nothing has focus for -1, the keyboard is
		// force-toggled instead of being shown for a view.
		View v = viewId == -1 ? mActivity.getCurrentFocus() : mActivity.findViewById(viewId);
		if (v != null) {
			v.requestFocus();
			mImm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} else {
			mImm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}
}
