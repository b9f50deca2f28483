/*
 * Custom dialog with a title, a message area holding either plain text or a radio list, and yes
 * and cancel buttons that call back and then close it. The view is inflated in the constructor so
 * the setters can fill it before show, and onCreate only attaches it. radioChioceId carries the
 * choice to the yes callback: it is the index of the checked radio, -2 after setMessage, and -1
 * blocks the yes button with a toast.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.dao.ShowToast;
import com.galnefen.kindergarten.common.utils.AndroidUtils;

import java.util.List;

/**
 * 弹出框
 */
public class AlertDialogC extends Dialog implements View.OnClickListener {
	private View view;
	private LinearLayout titLayout;
	private LinearLayout msgLayout;
	private LinearLayout botLayout;
	private Button yesBtn;
	private Button cancleBtn;
	YesOnclick onclick = null;
	CancelOnClick onCancelClick = null;
	private TextView titTxt;

	private RadioGroup rGroup;
	/**
	 * Starts at 0 to match the first radio, which setRadioGroup checks by default.
	 */
	private int radioChioceId = 0;

	private Context context;

	public AlertDialogC(Context context) {
		super(context, R.style.NoTitle_NoContent_NoFrame);
		this.context = context;
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the view built in the constructor, so content set before show is kept.
		setContentView(view);
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_view,
				null);
		titLayout = (LinearLayout) view.findViewById(R.id.alert_dialog_title);
		msgLayout = (LinearLayout) view.findViewById(R.id.alert_dialog_msg);
		botLayout = (LinearLayout) view.findViewById(R.id.alert_dialog_bottom);
		yesBtn = (Button) view.findViewById(R.id.alert_dialog_yes);
		cancleBtn = (Button) view.findViewById(R.id.alert_dialog_cancle);
		titTxt = (TextView) view.findViewById(R.id.alert_dialog_titTxt);
		yesBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

	public void setRadioGroup(List<String> strs) {
		rGroup = new RadioGroup(context);
		rGroup.setBackgroundColor(Color.parseColor("#00000000"));
		rGroup.setOrientation(RadioGroup.VERTICAL);

		for (int i = 0; i < strs.size(); i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setText("" + strs.get(i).toString());
			radioButton.setTextColor(Color.BLACK);
			// Ids equal list indexes, so the id given to YesOnclick is the position in strs, e.g.
			// picking the third item gives 2.
			radioButton.setId(i);
			if (i == 0) {
				radioButton.setChecked(true);
			}
			radioButton.setGravity(Gravity.CENTER);
			rGroup.addView(radioButton);
		}

		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup reports -1 when its check is cleared, and onClick treats that as no
				// choice.
				radioChioceId = checkedId;
			}
		});
		msgLayout.addView(rGroup);
		// Padding of 12 and 8 dip, converted to pixels for the current screen.
		msgLayout.setPadding(AndroidUtils.dip2px(context, 12),
				AndroidUtils.dip2px(context, 8),
				AndroidUtils.dip2px(context, 12),
				AndroidUtils.dip2px(context, 8));
	}

	public void setTitle(String title) {
		// The empty-string prefix shows a null title as the text null.
		titTxt.setText("" + title);
	}

	public void setCancelOnClick(CancelOnClick onClick) {
		onCancelClick = onClick;

	}

	@Override
	public void onClick(View v) {
		if (v == yesBtn) {
			// Only -1 is rejected; the -2 set by setMessage reaches the callback unchanged.
			if (radioChioceId == -1) {
				ShowToast.showToast(context, "请选择方法", Toast.LENGTH_SHORT);
			} else {
				onclick.onClick(v, radioChioceId);
				dismiss();
			}
		} else if (v == cancleBtn) {
			// The cancel listener runs before the dialog is dismissed.
			onCancelClick.onClick(v);
			dismiss();
		}
	}

	public void setYesOnclick(YesOnclick onclick) {
		this.onclick = onclick;
	}

	/*
	 * 设置提示信息
	 * 
	 * @param msg 提示的信息
	 */
	public void setMessage(String msg) {
		TextView text = new TextView(context);
		text.setText("" + msg);
		text.setTextSize(13);
		text.setTextColor(Color.BLACK);
		radioChioceId = -2;
		msgLayout.addView(text);
		msgLayout.setPadding(AndroidUtils.dip2px(context, 22),
				AndroidUtils.dip2px(context, 30),
				AndroidUtils.dip2px(context, 22),
				AndroidUtils.dip2px(context, 30));
		msgLayout.setGravity(Gravity.CENTER);
	}

	public interface YesOnclick {
		public void onClick(View v, int id);
	}

	public interface CancelOnClick {
		public void onClick(View v);
	}
}
