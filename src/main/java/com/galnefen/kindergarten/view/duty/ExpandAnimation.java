/*
 * Sets only the duration passed to its constructor; the given LinearLayout is not stored.
 */
package com.galnefen.kindergarten.view.duty;

import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * 工具栏展开/收起动画
 */
public class ExpandAnimation extends Animation {

	public ExpandAnimation(LinearLayout view, int duration) {
		setDuration(duration);
	}
}
