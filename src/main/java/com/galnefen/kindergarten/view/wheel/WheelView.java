package com.galnefen.kindergarten.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滚轮 (与 view.WheelView 相同), 供 OnWheel*Listener 使用
 */
public class WheelView extends com.galnefen.kindergarten.view.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
