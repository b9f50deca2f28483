/*
 * Binds a list of RecordListItem beans to rows that show a child's daily states and remark. One
 * row at a time can expand into a panel of choice buttons and a remark field, and these write
 * straight back into the bean. The caller's isShow array marks which row is open. getView builds
 * every row anew and, for the open row, builds the panel through getContentView and
 * initContentView; these set the static clickID and the view fields that onClick and the remark
 * listener later read. getRecordList returns the same edited list after saving any remark still
 * being typed.
 */
package com.galnefen.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.RecordListItem;
import com.galnefen.kindergarten.common.bean.SuperBean;

import java.util.List;

public class RecordAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private List<SuperBean> recordList;
	/**
	 * Caller-owned flags, one per row and at least getCount long; true marks the expanded row, and
	 * the row and panel click handlers change the array in place.
	 */
	private boolean isShow[];
	/**
	 * When true, rows respond to clicks and can expand; when false, rows get the blue background
	 * and no click handler.
	 */
	private boolean isTrue;

	public RecordAdapter(Context context, List<SuperBean> recordList,
			boolean[] isShow, boolean isTrue) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.recordList = recordList;
		this.isShow = isShow;
		this.isTrue = isTrue;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View itemView;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecordListItem recordListItem = (RecordListItem) recordList
				.get(position);
		// A new row is inflated on each call and convertView is ignored, so initView rebinds the
		// shared text view fields to this row's views.
		itemView = inflater.inflate(R.layout.record_item, null);
		initView(itemView);
		stuName.setText("" + recordListItem.getStuName());
		show_eat.setText("饮食状况：" + recordListItem.getEatState());
		show_health.setText("健康状况：" + recordListItem.getHealthState());
		show_noon.setText("午检状况：" + recordListItem.getNoonState());
		show_sleep.setText("睡眠状况：" + recordListItem.getSleepState());
		show_study.setText("学习状况：" + recordListItem.getStudyState());
		show_water.setText("饮水状况：" + recordListItem.getWaterState());
		show_discipline.setText("礼貌和纪律：" + recordListItem.getDisciplineState());
		// A missing remark and the literal string "null" both show only the label, with no text
		// after it.
		if (recordListItem.getRemark() == null) {
			show_remark.setText("  备  注    ：");
		}else if (recordListItem.getRemark().equals("null")) {
			show_remark.setText("  备  注    ：");
		} else {
			show_remark.setText("  备  注    ："	+ recordListItem.getRemark());
		}

		// For the open row, the content area is replaced with a freshly built choice panel, and
		// clickID records its position so button clicks and remark edits go to this item.
		if (isShow[position]) {
			content.removeAllViewsInLayout();
			content.addView(getContentView(position));
			clickID = position;
			itemView.setBackgroundResource(R.color.write);
		}
		if (isTrue) {
			itemView.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					// Toggle this row open, closing every other row
					if (isShow[position]) {
						for (int i = 0; i < isShow.length; i++) {
							isShow[i] = false;
						}
					} else {
						for (int i = 0; i < isShow.length; i++) {
							isShow[i] = false;
						}
						isShow[position] = true;
					}
					// Redraws the list so getView rebuilds the panel only for the row left open.
					notifyDataSetChanged();
				}
			});
		} else {
			itemView.setBackgroundResource(R.color.blue);
		}
		return itemView;
	}


	private TextView show_eat;
	private TextView show_study;
	private TextView show_health;
	private TextView show_discipline;
	private TextView show_water;
	private TextView show_noon;
	private TextView show_sleep;
	private TextView show_remark;

	private LinearLayout content;
	private TextView stuName;

	private void initView(View view) {
		stuName = (TextView) view.findViewById(R.id.record_item_stuName);
		content = (LinearLayout) view.findViewById(R.id.record_item_content);
		show_eat = (TextView) view.findViewById(R.id.recrod_show_eat);
		show_study = (TextView) view.findViewById(R.id.recrod_show_study);
		show_health = (TextView) view.findViewById(R.id.recrod_show_health);
		show_discipline = (TextView) view
				.findViewById(R.id.recrod_show_discipline);
		show_water = (TextView) view.findViewById(R.id.recrod_show_warter);
		show_noon = (TextView) view.findViewById(R.id.recrod_show_noon);
		show_sleep = (TextView) view.findViewById(R.id.recrod_show_sleep);
		show_remark = (TextView) view.findViewById(R.id.recrod_show_remark);
	}

	/**
	 * Static, so it is shared by all RecordAdapter instances; it holds the position of the last
	 * expanded row that getView built, and every button and remark write targets the item at this
	 * position.
	 */
	private static int clickID = 0;

	/**
	 * Remark field of the most recently built panel; null until a panel has been built.
	 */
	private  EditText remarkEdit;

	private void initContentView(View convertView) {
		remarkEdit = (EditText) convertView.findViewById(R.id.recordEdit);
		eat_a = (Button) convertView.findViewById(R.id.eat_shiliang);
		eat_b = (Button) convertView.findViewById(R.id.eat_tiaoshi);
		eat_c = (Button) convertView.findViewById(R.id.eat_baofan);
		eat_d = (Button) convertView.findViewById(R.id.eat_shao);
		eat_e = (Button) convertView.findViewById(R.id.eat_duo);
		water_a = (Button) convertView.findViewById(R.id.water_hao);
		water_b = (Button) convertView.findViewById(R.id.water_zhong);
		water_c = (Button) convertView.findViewById(R.id.water_shao);
		study_a = (Button) convertView.findViewById(R.id.study_gao);
		study_b = (Button) convertView.findViewById(R.id.study_hao);
		study_c = (Button) convertView.findViewById(R.id.study_di);
		noon_a = (Button) convertView.findViewById(R.id.noon_hao);
		noon_b = (Button) convertView.findViewById(R.id.noon_fashao);
		health_a = (Button) convertView.findViewById(R.id.helth_hao);
		health_b = (Button) convertView.findViewById(R.id.helth_cha);
		sleep_a = (Button) convertView.findViewById(R.id.sleep_hao);
		sleep_b = (Button) convertView.findViewById(R.id.sleep_yiban);
		sleep_c = (Button) convertView.findViewById(R.id.sleep_cha);
		discipline_a = (Button) convertView.findViewById(R.id.jilv_hao);
		discipline_b = (Button) convertView.findViewById(R.id.jilv_cha);
		remarkEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Store the remark once the field loses focus
				String remark = ((EditText) v).getText().toString();
				// Because the text is written only on focus loss, text typed while the field keeps
				// focus is not stored here; getRecordList covers that case.
				if(!hasFocus){
					((RecordListItem) recordList.get(clickID))
							.setRemark(remark);
				}
			}
		});
		// Every choice button routes to this adapter's onClick, which tells the groups apart by
		// reference.
		eat_a.setOnClickListener(this);
		eat_b.setOnClickListener(this);
		eat_c.setOnClickListener(this);
		eat_d.setOnClickListener(this);
		eat_e.setOnClickListener(this);
		water_a.setOnClickListener(this);
		water_b.setOnClickListener(this);
		water_c.setOnClickListener(this);
		study_a.setOnClickListener(this);
		study_b.setOnClickListener(this);
		study_c.setOnClickListener(this);
		noon_a.setOnClickListener(this);
		noon_b.setOnClickListener(this);
		health_a.setOnClickListener(this);
		health_b.setOnClickListener(this);
		sleep_a.setOnClickListener(this);
		sleep_b.setOnClickListener(this);
		sleep_c.setOnClickListener(this);
		discipline_a.setOnClickListener(this);
		discipline_b.setOnClickListener(this);
	}

	/**
	 * These fields point at the buttons of the last panel built, and onClick compares the clicked
	 * view against them.
	 */
	private Button eat_a, eat_b, eat_c, eat_d, eat_e, water_a, water_b,
			water_c;
	private Button study_a, study_b, study_c, noon_a, noon_b, sleep_a;
	private Button sleep_b, sleep_c, discipline_a, discipline_b;
	private Button health_a, health_b;

	private View getContentView(final int position) {
		// Each call inflates a new panel and rebinds the button and remark fields to it.
		convertView = inflater.inflate(R.layout.record_chiocss, null);
		initContentView(convertView);
		String remark = ((RecordListItem) recordList.get(position)).getRemark();
		// The field is prefilled only with a real remark, so null and "null" leave it empty.
		if (remark != null && !remark.equals("null")) {
			remarkEdit.setText(remark);
		}
		// Tapping the panel background toggles the row with the same logic as the row's own click
		// handler.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShow[position]) {
					for (int i = 0; i < isShow.length; i++) {
						isShow[i] = false;
					}
				} else {
					for (int i = 0; i < isShow.length; i++) {
						isShow[i] = false;
					}
					isShow[position] = true;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;

	}

	private View convertView;

	@Override
	public void onClick(View v) {
		
		// The item written is the one at clickID, not one looked up from the clicked button's row.
		RecordListItem recordListItem = ((RecordListItem)(recordList.get(clickID)));
		// Each group is matched by reference, and the button's text becomes the stored state, with
		// "" + turning its CharSequence into a String. For example, tapping water_b stores
		// water_b's text as the water state and highlights water_b, while water_a and water_c
		// return to the normal background.
		if (v == eat_a || v == eat_b || v == eat_c || v == eat_d || v == eat_e) {
			recordListItem.setEatState("" + ((Button) v).getText());
			changeBg((Button) v, eat_a, eat_b, eat_c, eat_d, eat_e);
		} else if (v == water_a || v == water_b || v == water_c) {
			recordListItem.setWaterState("" + ((Button) v).getText());
			changeBg((Button) v, water_a, water_b, water_c);
		} else if (v == study_a || v == study_b || v == study_c) {
			recordListItem.setStudyState("" + ((Button) v).getText());
			changeBg((Button) v, study_a, study_b, study_c);
		} else if (v == noon_a || v == noon_b) {
			recordListItem.setNoonState("" + ((Button) v).getText());
			changeBg((Button) v, noon_a, noon_b);
		} else if (v == health_a || v == health_b) {
			recordListItem.setHealthState("" + ((Button) v).getText());
			changeBg((Button) v, health_a, health_b);
		} else if (v == sleep_a || v == sleep_b || v == sleep_c) {
			recordListItem.setSleepState("" + ((Button) v).getText());
			changeBg((Button) v, sleep_a, sleep_b, sleep_c);
		} else if (v == discipline_a || v == discipline_b) {
			recordListItem.setDisciplineState(""
					+ ((Button) v).getText());
			changeBg((Button) v, discipline_a, discipline_b);
		}

	}

	/**
	 * Highlights btn and resets the rest of its group; if btn is not among btns, all of them get
	 * the normal background.
	 */
	private void changeBg(Button btn, Button... btns) {
		for (int i = 0; i < btns.length; i++) {
			if (btn == btns[i]) {
				btns[i].setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				btns[i].setBackgroundResource(R.drawable.record_btn_bg);
			}
		}
	}

	/**
	 * Remarks are saved on focus loss, so a remark still being edited would be missing. This
	 * writes the focused field's text to the item at clickID before returning the same list the
	 * adapter edits.
	 */
	public List<SuperBean> getRecordList() {
		if (remarkEdit != null && remarkEdit.hasFocus()) {
			((RecordListItem) recordList.get(clickID))
					.setRemark(remarkEdit.getText().toString());
		}
		return recordList;
	}

}
