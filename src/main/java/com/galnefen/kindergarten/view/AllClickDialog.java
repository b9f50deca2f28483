/*
 * Multi-select list dialog over a caller-supplied AllCheckDialogItem array whose check flags are
 * shown and edited in place. Views are built in onCreate, and the adapter binds each row's
 * checkbox to its item. The check-all button toggles every flag and refreshes the list. OK joins
 * the checked ids and names for the YesOnclick listener, and cancel closes the dialog and then
 * notifies the optional CancelOnClick.
 */
package com.galnefen.kindergarten.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.AllCheckDialogItem;

/**
 * 弹出框
 */
public class AllClickDialog extends Dialog implements View.OnClickListener {

	CheckBox box;
	private Button ok;
	private Button checkAll;
	private Button cancle;
	private ListView listV = null;
	mAdapter adapter = null;
	AllCheckDialogItem[] items;
	/**
	 * Tracks the last check-all press, not the items' real state, so after manual edits a press
	 * may clear everything instead of checking the rest.
	 */
	private boolean allChecked = false;
	private YesOnclick yesOnclick = null;
	private CancelOnClick cancelOnClick = null;

	public AllClickDialog(Context context, AllCheckDialogItem[] items) {
		super(context);
		// Assigned here though declared below; the adapter inflates rows with it.
		this.context = context;
		this.items=items;
	}

	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置对话框视图为自定义视图对象
		setContentView(R.layout.all_checkbox_list_dialog);
		listV = (ListView) findViewById(R.id.allCheckList);
		ok = (Button) findViewById(R.id.allCheckOk);
		checkAll = (Button) findViewById(R.id.allCheckAll);
		cancle = (Button) findViewById(R.id.allCheckCancle);
		adapter = new mAdapter();
		listV.setAdapter(adapter);
		checkAll.setOnClickListener(this);
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	public void setOnChecked(YesOnclick onClick) {
		this.yesOnclick = onClick;
	}

	public void setOnCancel(CancelOnClick onClick) {
		this.cancelOnClick = onClick;
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {

			// Each checked item adds a ';'-terminated entry, e.g. ids 3 and 7 give "3;7;"; with
			// nothing checked both strings are empty. OK does not dismiss the dialog and leaves
			// that to the listener.
			StringBuffer names = new StringBuffer();
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < items.length; i++) {
				if (items[i].isCheck()) {
					names.append(items[i].getItem() + ";");
					ids.append(items[i].getId() + ";");
				}
			}
			yesOnclick.onClick(ids.toString(), names.toString());
		} else if (v == cancle) {
			// Dismisses first and then notifies the listener, which is optional here.
			dismiss();
			if (cancelOnClick != null) {
				cancelOnClick.onClick();
			}
		} else if (v == checkAll) {// 全选
			if (!allChecked) {
				for (int i = 0; i < items.length; i++) {
					items[i].setCheck(true);
				}
				allChecked = true;
			} else {
				for (int i = 0; i < items.length; i++) {
					items[i].setCheck(false);
				}
				allChecked = false;
			}
			// Rows read items each time they are bound, so a refresh shows the new flags.
			adapter.notifyDataSetChanged();
		}
	}

	private class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row already keeps its Holder in the tag, so the Holder made here is then
			// dropped.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.all_checkbox_dialog_items, null);

				holder.box = (CheckBox) convertView
						.findViewById(R.id.all_checkbox_dialog_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			holder.box.setChecked(items[position].isCheck());
			holder.box.setText(""+items[position].getItem());
			// The listener is reset on every bind because a recycled checkbox moves to a new
			// position. It is a click listener, so the setChecked call above does not write back
			// into items.
			holder.box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					items[position].setCheck(((CheckBox) v).isChecked());
				}
			});
			return convertView;
		}

		private class Holder {
			private CheckBox box;
		}
	}

	public interface YesOnclick {
		public void onClick(String id, String names);
	}

	public interface CancelOnClick {
		public void onClick();
	}
}
