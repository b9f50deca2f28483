/*
 * A GridView that consumes a key's first press, its long press and the release that follows a long
 * press. onKeyDown starts tracking so that the framework can report a long press. The first long
 * press sets lockLongPressKey, and the next key up clears it and is swallowed, so GridView never
 * sees that release. Releases without a long press reach GridView as usual.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

/**
 * 自定义GridView，拦截按键的长按事件
 */
public class UGridView extends GridView {
	private boolean lockLongPressKey = false;



	public UGridView(Context context) {
		super(context);
	}

	public UGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first key down is passed to GridView, then consumed and tracked so a long press can
		// be reported. Repeats go to GridView.
		boolean handled = false;
		if (event.getRepeatCount() == 0) {
			event.startTracking();
			super.onKeyDown(keyCode, event);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}


	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean handled = true;
		// If the lock is already set, the long press goes to GridView instead.
		if (!lockLongPressKey) {
			lockLongPressKey = true;
		} else {
			handled = super.onKeyLongPress(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (lockLongPressKey) {
			lockLongPressKey = false;
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}


}
