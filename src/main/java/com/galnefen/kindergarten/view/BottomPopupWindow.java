/*
 * Popup holding a two-button menu, select-all and delete. Both buttons are wired to the single
 * click listener passed in.
 */
package com.galnefen.kindergarten.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.galnefen.kindergarten.R;

public class BottomPopupWindow extends PopupWindow {
	private View mMenuView;
	private Button browse_photo_allCheck;
	private Button browse_photo_delete;

	public BottomPopupWindow(View view, int width, int height,
			boolean focusable, View.OnClickListener onclick) {
		super(view, width, height, focusable);
		this.mMenuView = view;
		browse_photo_allCheck = (Button) mMenuView
				.findViewById(R.id.browse_photo_allCheck);
		browse_photo_delete = (Button) mMenuView
				.findViewById(R.id.browse_photo_delete);
		// 设置按钮监听
		browse_photo_allCheck.setOnClickListener(onclick);
		browse_photo_delete.setOnClickListener(onclick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
