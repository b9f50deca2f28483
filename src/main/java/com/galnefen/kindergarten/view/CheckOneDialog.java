/*
 * Edits one child's attendance entry in a dialog that works on a private copy of the record.
 * onCreate fills the views from the copy. A status button writes its label into the copy and
 * reports it at once, while the yes button copies in the three text fields and calls onYesClick.
 * The caller reads the copy through getDutiedInfo, and the dialog never dismisses itself.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.duty.DutiedInfo;

/**
 * 修改一个幼儿的考勤: 状态, 症状, 体温, 备注
 */
public class CheckOneDialog extends Dialog implements View.OnClickListener {

	public interface OnEditListener {
		void onClick(View v, DutiedInfo info);

		void onYesClick();
	}

	private final DutiedInfo info = new DutiedInfo();
	private OnEditListener onEditListener;
	private TextView state;
	private EditText symptom, tiwen, remarks;

	public CheckOneDialog(Context context, DutiedInfo dutiedInfo) {
		super(context);
		// 修改的是副本, 确定后才提交
		info.setStudentId(dutiedInfo.getStudentId());
		info.setStudentName(dutiedInfo.getStudentName());
		info.setExmineResult(dutiedInfo.getExmineResult());
		info.setTmeperature(dutiedInfo.getTmeperature());
		info.setTiwen(dutiedInfo.getTiwen());
		info.setRemarks(dutiedInfo.getRemarks());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_one_dialog);
		((TextView) findViewById(R.id.check_one_name)).setText(info.getStudentName());
		state = (TextView) findViewById(R.id.check_one_state);
		state.setText(info.getExmineResult());
		symptom = (EditText) findViewById(R.id.check_one_symptom);
		symptom.setText(info.getTmeperature());
		tiwen = (EditText) findViewById(R.id.check_one_tiwen);
		tiwen.setText(info.getTiwen());
		remarks = (EditText) findViewById(R.id.check_one_remarks);
		remarks.setText(info.getRemarks());
		for (int id : new int[] { R.id.check_one_daoxiao, R.id.check_one_chidao, R.id.check_one_bingjia, R.id.check_one_shijia }) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.check_one_yes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.check_one_yes) {
			info.setTmeperature(symptom.getText().toString());
			info.setTiwen(tiwen.getText().toString());
			info.setRemarks(remarks.getText().toString());
			if (onEditListener != null) {
				onEditListener.onYesClick();
			}
		} else {
			// The clicked view is cast to Button, so each status id must be a Button. The copy
			// passed on holds the text fields as of construction or the last yes, not what is
			// currently typed.
			info.setExmineResult(((Button) v).getText().toString());
			state.setText(info.getExmineResult());
			if (onEditListener != null) {
				onEditListener.onClick(v, info);
			}
		}
	}

	public DutiedInfo getDutiedInfo() {
		return info;
	}

	public void setOnEditListener(OnEditListener onEditListener) {
		this.onEditListener = onEditListener;
	}
}
