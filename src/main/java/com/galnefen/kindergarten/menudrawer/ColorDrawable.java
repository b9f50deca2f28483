/*
 * Gives this package its own name for a drawable filled with one solid color.
 */
package com.galnefen.kindergarten.menudrawer;

/**
 * 纯色 Drawable（图片加载中的占位色等）
 */
public class ColorDrawable extends android.graphics.drawable.ColorDrawable {

	public ColorDrawable(int color) {
		super(color);
	}
}
