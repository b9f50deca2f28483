/*
 * Dialog with a delete and a cancel button that hands each click to a listener supplied by the
 * caller. The buttons exist only after onCreate. Both listeners must be set before the user can
 * click, because onClick calls them directly.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnefen.kindergarten.R;

@SuppressWarnings("unused")
public class CancelUploadADialog extends Dialog implements View.OnClickListener {

	private Button delete;
	private Button cancel;
	private Context mContext = null;
	private OnCancelListener onCancel = null;
	private OnDeleteListener onDelete = null;

	// 定义回调事件，用于dialog的点击事件
	public interface OnCancelListener {
		public abstract void onClick();
	}

	public interface OnDeleteListener {
		public abstract void onClick();
	}

	public CancelUploadADialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public CancelUploadADialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_cancel_upload);

		this.delete = (Button) this.findViewById(R.id.dialog_delete_upload);
		this.cancel = (Button) this.findViewById(R.id.dialog_cancel_upload);

		this.delete.setOnClickListener(this);
		this.cancel.setOnClickListener(this);
	}

	public void setOnCancel(CancelUploadADialog.OnCancelListener listener) {
		onCancel = listener;
	}

	public void setOnDelete(OnDeleteListener listener) {
		onDelete = listener;
	}

	@Override
	public void onClick(View v) {

		// The dialog is not dismissed here and stays open unless the listener closes it.
		if (v == delete) {
			this.onDelete.onClick();
		} else if (v == cancel) {
			this.onCancel.onClick();
		}

	}

}
