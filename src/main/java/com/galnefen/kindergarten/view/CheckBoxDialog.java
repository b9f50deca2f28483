/*
 * Lets the user pick recipients from an array of SendTypeInfo shown as a checkable list. Each
 * choice is stored in the item's isTrue flag, changed in place in the caller's array by row taps
 * and the select-all button. The adapter only draws those flags. On confirm, the checked names and
 * ids are joined with commas, the names go into the TextView passed in, and the dialog closes. If
 * nothing is checked, a toast is shown and the dialog stays open.
 */
package com.galnefen.kindergarten.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.adapter.SendMSGDialog;
import com.galnefen.kindergarten.common.bean.SendTypeInfo;
import com.galnefen.kindergarten.common.dao.ShowToast;

public class CheckBoxDialog extends Dialog implements android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	private ListView checkBoxList;
	private TextView allCheck, sure, cancle;
	private Context context;
	private SendTypeInfo infos[];
	private CheckBoxListAdapter boxAdapter;
	/* 收件人按钮 */
	private TextView recevice_btn;
	/**
	 * Both are rebuilt on every button click, so they hold the confirm results only until another
	 * button is pressed. They are null before the first click.
	 */
	StringBuffer sbName, sbId;
	private boolean allChecked = false;

	public CheckBoxDialog(Context context, SendTypeInfo[] infos, TextView receive_user) {
		super(context, R.style.NoTitle_NoContent);
		this.context = context;
		recevice_btn = receive_user;
		this.infos = infos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 切换xml */
		setContentView(R.layout.checkbox_dialog);
		/* 初始化 */
		checkBoxList = (ListView) findViewById(R.id.checkBoxList);
		// The fields are declared as TextView, which Button extends.
		sure = (Button) findViewById(R.id.dialog_sure);
		allCheck = (Button) findViewById(R.id.dialog_allCheck);
		cancle = (Button) findViewById(R.id.dialog_cancle);
		sure.setOnClickListener(this);
		allCheck.setOnClickListener(this);
		cancle.setOnClickListener(this);
		/* 添加适配器 */

		boxAdapter = new CheckBoxListAdapter();
		checkBoxList.setAdapter(boxAdapter);
		checkBoxList.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		sbName = new StringBuffer();
		sbId = new StringBuffer();
		if (v == sure) {
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].isTrue()) {
					// Names and ids each end with a comma, e.g. "A,B,".
					sbName.append(infos[i].getName().toString() + ",");
					sbId.append(infos[i].getId().toString() + ",");
				}
			}
			if (sbName.length() > 0) {
				recevice_btn.setText(sbName.toString() + "");
				dismiss();
			} else {
				ShowToast.showToast(context, "不能没有收件人", Gravity.BOTTOM);
			}

			// Runs whether or not anyone was chosen. When the static sendTypeId is 3, the joined
			// ids and names are passed to a new SendMSGDialog.
			if (SendMSGDialog.sendTypeId == 3) {
				SendMSGDialog s = new SendMSGDialog();
				s.setOneStuId(sbId.toString());
				s.setOneStuName(sbName.toString());
			}
		}
		if (v == allCheck) {
			// allChecked records only the last select-all action. Tapping single items does not change
			// it.
			if (!allChecked) {
				for (int i = 0; i < infos.length; i++) {
					infos[i].setTrue(true);
				}
				allChecked = true;
			} else {
				for (int i = 0; i < infos.length; i++) {
					infos[i].setTrue(false);
				}
				allChecked = false;
			}
			boxAdapter.notifyDataSetChanged();
		}
		if (v == cancle) {
			dismiss();
		}
	}

	public class CheckBoxListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos != null ? infos.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent. A recycled row only has its title and check mark
				// reset.
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.item_notify_dialog, null);
			}
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			CheckedTextView cbStatus = (CheckedTextView) convertView.findViewById(R.id.cbStatus);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rlClick);
			tvTitle.setText(infos[position].getName() + "");
			cbStatus.setChecked(infos[position].isTrue());
			return convertView;
		}

	}

	public String getNames() {
		return sbName.toString();
	}

	public String getIds() {
		return sbId.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips one recipient and redraws the list, leaving allChecked unchanged.
		infos[position].setTrue(!infos[position].isTrue());
		boxAdapter.notifyDataSetChanged();
	}

}
