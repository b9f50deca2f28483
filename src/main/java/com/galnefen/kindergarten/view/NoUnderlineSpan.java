/*
 * Turns underlining off on the paint for the text it covers; UpdateAppearance marks this as a
 * redraw-only change.
 */
package com.galnefen.kindergarten.view;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 去掉文字下划线（盖在 ClickableSpan 之后设置）
 */
public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
