/*
 * Binds DutingInfo items to check_stu_list_item rows and writes the edits made in those rows back
 * into the items. getView fills a row's name, status text, emergency contact and temperature, ties
 * the remark EditText to the item now shown, and colors each status and symptom button from that
 * item's per-button flags. The setters change the item at a position in place, so a row shows a
 * change only when getView binds it again. setBtBg and getView share one numbering: button number
 * n is stored as flag n - 1.
 */
package com.galnefen.kindergarten.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.kindergarten.R;
import com.galnefen.kindergarten.common.bean.SuperBean;
import com.galnefen.kindergarten.common.bean.duty.DutingInfo;

import java.util.List;

public class CheckWorkStuListAdapter extends BaseAdapter {

	/**
	 * Held as passed in, not copied; every element must be a DutingInfo because getView and every
	 * setter cast to it, and getCheckList hands back this same list with all edits.
	 */
	private List<SuperBean> list;
	private Context context;

	public CheckWorkStuListAdapter(List<SuperBean> list, Context context) {
		this.list = list;
		this.context = context;

	}

	/** ViewHolder */
	public static class SlideExpandableHolder {

		public TextView stuName;
		public TextView stuDX;
		public TextView stuTW;
		public TextView content_C;
		public TextView content_CP;
		public TextView content_C1;
		public TextView content_CP1;

		public LinearLayout contentLayout;
		public LinearLayout check_all;
		public LinearLayout layout;
		public EditText remarks;

		public Button dxBtn;
		public Button cdBtn;
		public Button bjBtn;
		public Button sjBtn;
		public Button fsBtn;
		public Button bhBtn;
		public Button temparetureBtn;
		public Button zcBtn;

		public Button ksBtn;
		public Button qwgmBtn;
		public Button ldzBtn;
		public Button pzBtn;
		public Button gmBtn;
		public Button sscxBtn;
		public Button otBtn;
		public Button spBtn;

	}

	/**
	 * Shared between getView calls and reset at the start of each one, so it only refers to the
	 * row being bound during that call.
	 */
	private SlideExpandableHolder mHolder;
	LinearLayout contentLayout;
	LinearLayout layout;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position, so it does not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHolder = null;
		// No recycled row, so the layout is inflated and all views are found once and kept as the
		// tag.
		if (convertView == null) {
			mHolder = new SlideExpandableHolder();

			// Inflated with a null parent, so layout_ attributes on the item's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.check_stu_list_item, null);
			mHolder.stuName = (TextView) convertView
					.findViewById(R.id.check_stu_name);

			mHolder.stuDX = (TextView) convertView
					.findViewById(R.id.daoxiao_txt);

			mHolder.stuTW = (TextView) convertView
					.findViewById(R.id.tiwen_txt);

			mHolder.content_C = (TextView) convertView
					.findViewById(R.id.content_contacts);
			mHolder.content_CP = (TextView) convertView
					.findViewById(R.id.content_contacts_phone);
			mHolder.content_C1 = (TextView) convertView
					.findViewById(R.id.duty_contact);
			mHolder.content_CP1 = (TextView) convertView
					.findViewById(R.id.duty_phone);

			mHolder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.contentt);

			mHolder.check_all = (LinearLayout) convertView
					.findViewById(R.id.check_all);

			mHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.check_stu_tit);
			mHolder.remarks = (EditText) convertView
					.findViewById(R.id.checkWorkRemarks);

			mHolder.dxBtn = (Button) convertView.findViewById(R.id.daoxiao);
			mHolder.cdBtn = (Button) convertView.findViewById(R.id.chidao);
			mHolder.bjBtn = (Button) convertView.findViewById(R.id.bingjia);
			mHolder.sjBtn = (Button) convertView.findViewById(R.id.shijia);
			mHolder.fsBtn = (Button) convertView.findViewById(R.id.fashao);
			mHolder.bhBtn = (Button) convertView.findViewById(R.id.bohao);
			mHolder.zcBtn = (Button) convertView.findViewById(R.id.zhengchang);
			mHolder.spBtn = (Button) convertView.findViewById(R.id.shipindaoxiao);
			mHolder.qwgmBtn = (Button) convertView.findViewById(R.id.cold);
			mHolder.ldzBtn = (Button) convertView.findViewById(R.id.diarrhea);
			mHolder.pzBtn = (Button) convertView.findViewById(R.id.rash);
			mHolder.gmBtn = (Button) convertView.findViewById(R.id.allergy);
			mHolder.sscxBtn = (Button) convertView.findViewById(R.id.bruise);
			mHolder.otBtn = (Button) convertView.findViewById(R.id.emesis);
			mHolder.ksBtn = (Button) convertView.findViewById(R.id.cough);
			mHolder.temparetureBtn = (Button) convertView.findViewById(R.id.show_temperature);
			

			convertView.setTag(mHolder);

		} else {
			mHolder = (SlideExpandableHolder) convertView.getTag();
		}
		// Final so the focus listener below can write the remark into this item after getView
		// returns.
		final DutingInfo info = (DutingInfo) list.get(position);
		
		mHolder.stuDX.setText(info.getDutyResult());
		// Cleared on every bind; the temperature is shown on temparetureBtn instead.
		mHolder.stuTW.setText("");

		mHolder.stuName.setText(info.getStudentName());
		mHolder.content_C.setText(info.getEmergencyConnector());
		mHolder.content_CP.setText(info.getEmergencyCall());
		mHolder.content_C1.setText(info.getEmergencyConnector());
		// For example, a tiwen of 36.8 is shown as 36.8℃.
		mHolder.temparetureBtn.setText(info.getTiwen()+"℃");
		mHolder.content_CP1.setText(info.getEmergencyCall());
		
        // The text and the listener are replaced on every bind, so a recycled EditText shows and
        // writes the remark of the item now shown. The remark is stored only when focus leaves the
        // field.
        mHolder.remarks.setText(info.getRemark());
        mHolder.remarks.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean isFocus)
            {
                // Losing focus is the only point where the text is copied, so a remark still being
                // typed is not yet in info when getCheckList is read.
                if (!isFocus)
                {
                    info.setRemark(((EditText)v).getText().toString());
                }
                
            }
        });
		
		// getItemBg must be a string Color.parseColor accepts, such as #RRGGBB, or this throws
		// IllegalArgumentException.
		mHolder.check_all.setBackgroundColor(Color.parseColor(info.getItemBg()));

		// no is the number of the last button pressed, as stored by setBtBg or setItemNo.
		int no = info.getBtNo();

		// group check
		if (no > 0 && no <= 5) {
			mHolder.dxBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.cdBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.bjBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.sjBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.spBtn.setBackgroundResource(R.drawable.record_btn_bg);
		} else if (no == 6) {			
			mHolder.fsBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.spBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.qwgmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.ldzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.pzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.gmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.sscxBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.otBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.ksBtn.setBackgroundResource(R.drawable.record_btn_bg);
		} else if (no > 6 && no <= 14) {
			mHolder.zcBtn.setBackgroundResource(R.drawable.record_btn_bg);
		}

		// Selects the button for no; from 6 to 14 it follows flag no - 1, so no 9 reads flag 8 for
		// ldzBtn, and case 0 resets every button.
		switch (no) {
		case 0:
			mHolder.dxBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.cdBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.bjBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.sjBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.fsBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.zcBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.spBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.qwgmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.ldzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.pzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.gmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.sscxBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.otBtn.setBackgroundResource(R.drawable.record_btn_bg);
			mHolder.ksBtn.setBackgroundResource(R.drawable.record_btn_bg);
			
			break;
		case 1:
			mHolder.dxBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			break;
		case 2:
			mHolder.cdBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			break;
		case 3:
			mHolder.bjBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			break;
		case 4:
			mHolder.sjBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			break;
		case 5:
			mHolder.spBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			break;
		case 6:
			if (info.getIsCheck(no - 1)) {
				mHolder.zcBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.zcBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 7:
			if (info.getIsCheck(no - 1)) {
				mHolder.fsBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.fsBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 8:
			if (info.getIsCheck(no - 1)) {
				mHolder.qwgmBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.qwgmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 9:
			if (info.getIsCheck(no - 1)) {
				mHolder.ldzBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.ldzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 10:
			if (info.getIsCheck(no - 1)) {
				mHolder.pzBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.pzBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 11:
			if (info.getIsCheck(no - 1)) {
				mHolder.gmBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.gmBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}

			break;
		case 12:
			if (info.getIsCheck(no - 1)) {
				mHolder.sscxBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.sscxBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 13:
			if (info.getIsCheck(no - 1)) {
				mHolder.otBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.otBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}

			break;
		case 14:
			if (info.getIsCheck(no - 1)) {
				mHolder.ksBtn.setBackgroundResource(R.drawable.record_clicked_bg);
			} else {
				mHolder.ksBtn.setBackgroundResource(R.drawable.record_btn_bg);
			}
			break;
		case 15:
			// Sets the same temperature text as earlier in getView.
			mHolder.temparetureBtn.setText(info.getTiwen()+"℃");

			break;

		default:
			break;
		}
		// Each status and symptom button mirrors its flag (0 to 13, in the order of DutyActivity's
		// statusNames), so a recycled row shows this item's choices and none of the previous item's.
		Button[] flagButtons = { mHolder.dxBtn, mHolder.cdBtn, mHolder.bjBtn, mHolder.sjBtn, mHolder.spBtn,
				mHolder.zcBtn, mHolder.fsBtn, mHolder.qwgmBtn, mHolder.ldzBtn, mHolder.pzBtn, mHolder.gmBtn,
				mHolder.sscxBtn, mHolder.otBtn, mHolder.ksBtn };
		// Runs after the group block and the switch, so these backgrounds are the ones the row
		// shows; index i matches button number i + 1 in setBtBg, for example zcBtn at index 5 is
		// button 6.
		for (int i = 0; i < flagButtons.length; i++) {
			flagButtons[i].setBackgroundResource(info.getIsCheck(i) ? R.drawable.record_clicked_bg : R.drawable.record_btn_bg);
		}
		// Set in both branches because a recycled row may still have the dial button hidden from
		// an earlier item.
		if(info.getEmergencyCall().equals("")){
			mHolder.bhBtn.setVisibility(View.GONE);
		} else {
			mHolder.bhBtn.setVisibility(View.VISIBLE);
		}
			
		return convertView;
	}

	/**
	 * This is the list the setters edit, so the caller sees every change made through the rows.
	 */
	public List<SuperBean> getCheckList(){
		return list ;
	}
	/**
	 * Writes tiwen, the value getView shows on temparetureBtn; setStuTW below writes temperature,
	 * a separate field.
	 */
	public void setTemp(int position, String temperature)
	{
	    ((DutingInfo)list.get(position)).setTiwen(temperature);
	}
	/**
	 * Changes only the last-button number and leaves the flags as they are, unlike setBtBg.
	 */
	public void setItemNo(int position, int group)
	{
	    ((DutingInfo)list.get(position)).setBtNo(group);
	}
	/**
	 * dutyResult becomes the stuDX text on the next bind.
	 */
	public void setStuDX(int position, String dutyResult)
	{
	    ((DutingInfo)list.get(position)).setDutyResult(dutyResult);
	}

	public void setStuTW(int position, String temperature)
	{
	    ((DutingInfo)list.get(position)).setTemperature(temperature);
	}

	/**
	 * Parsed with Color.parseColor on every bind, so it must be a color string that method
	 * accepts.
	 */
	public void setItemBg(int position, String bgColor)
	{
	    ((DutingInfo)list.get(position)).setItemBg(bgColor);
	}
	/**
	 * Records btnIndex as the last button and flips its flag at btnIndex - 1. For example,
	 * btnIndex 9 toggles flag 8. Calling it twice restores the flag. The arrival buttons 1 to 5
	 * are one choice: their flag is set and the other four are cleared.
	 */
	public void setBtBg(int position, int btnIndex){
	    ((DutingInfo)list.get(position)).setBtNo(btnIndex);
	    // The btnIndex test makes this clear flags 0 to 4 only for an arrival button; for 6 and
	    // above the loop body never runs.
	    for (int i = 0; btnIndex <= 5 && i < 5; i++) {
	        ((DutingInfo)list.get(position)).setIsCheck(false, i);
	    }
	    // An arrival button always ends set, and any other button inverts its current flag. For
	    // example, btnIndex 2 clears flags 0 to 4 and then sets flag 1, while btnIndex 12 with
	    // flag 11 false makes it true.
	    boolean isChecked = btnIndex <= 5 || !((DutingInfo)list.get(position)).getIsCheck(btnIndex - 1);
	    ((DutingInfo)list.get(position)).setIsCheck(isChecked, btnIndex - 1);
	}
}
