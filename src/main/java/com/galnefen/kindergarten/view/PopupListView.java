/*
 * Shows a drop-down popup under a button that lists the numbers 1 to 29. Returns the inflated
 * content view so the caller can reach the list inside it.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galnefen.kindergarten.R;

/**
 * 下拉列表弹出框
 */

public class PopupListView
{
	/** 上下文 */
	Context context;

	public PopupListView(Context context)
	{
		this.context = context;
	}

	public final View getpopupListView(Button button)
	{

		View popupView = LayoutInflater.from(context).inflate( R.layout.one_list_class, null);
		// Index i holds i + 1, so the entries run from "1" to "29".
		String[] str = new String[29];
		for(int i = 0;i<str.length;i++)
		{
			str[i] = String.valueOf(i+1);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				str);
		ListView listview = (ListView) popupView.findViewById(R.id.onelistclass);

		listview.setAdapter(adapter);

		new PopupListView(context);

		// The 200 by 100 size and the dropdown offset of 80 are raw pixels, not dp.
		PopupWindow popup = new PopupWindow(popupView, 200, 100);
		/** 设置为true 后popup 获取焦点，可通过返回键或点击外部关闭 */
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));

		popup.showAsDropDown(button, 80, 0);

		return popupView;

	}
}
