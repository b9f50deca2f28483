/*
 * Adds a negative cancel button wired to the caller's listener; setProgress(int, String) sets the
 * bar and replaces the number format beside it with hms.
 */
package com.galnefen.kindergarten.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 带取消按钮的进度框, 进度旁显示剩余时间
 */
public class UploadDialogView extends ProgressDialog {

	public UploadDialogView(Context context, DialogInterface.OnClickListener onCancel) {
		super(context);
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onCancel);
	}

	/** 设置进度和剩余时间 */
	public void setProgress(int progress, String hms) {
		setProgress(progress);
		setProgressNumberFormat(hms);
	}
}
