/*
 * Stacks three layers in a FrameLayout: the content, a dimming overlay, and a white menu on the
 * left at 80% of screen width. moveTo slides the menu by translationX. mTargetState changes at
 * once, while mState changes and the listener fires only when the slide ends. Touches outside an
 * open menu close it, and a rightward swipe longer than a quarter of the width opens it unless the
 * touch mode is TOUCH_MODE_NONE.
 */
package com.galnefen.kindergarten.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从左侧滑出的菜单抽屉。attach() 把它设为 Activity 的内容视图，内容和菜单分别由 setContentView、setMenuView 放入。
 * 菜单打开时点菜单外的区域会关闭菜单；TOUCH_MODE_NONE 时不能用手势拉开，只能 openMenu。
 */
public class MenuDrawer extends FrameLayout {

	/**
	 * These state values are what the listener receives as old and new state.
	 */
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 8;
	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	public interface OnDrawerStateChangeListener {
		public void onDrawerStateChange(int oldState, int newState);
	}

	private final FrameLayout mContentContainer, mMenuContainer;
	private final View mDim;
	private int mState = STATE_CLOSED;
	// 正在动画时的目标状态
	private int mTargetState = STATE_CLOSED;
	private int mTouchMode = TOUCH_MODE_FULLSCREEN;
	private float mDownX;
	private OnDrawerStateChangeListener mListener;

	public MenuDrawer(Context context) {
		super(context);
		mContentContainer = new FrameLayout(context);
		addView(mContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDim = new View(context);
		// Semi-transparent black overlay, visible only while the target state is open.
		mDim.setBackgroundColor(0x88000000);
		mDim.setVisibility(View.GONE);
		addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuContainer = new FrameLayout(context);
		mMenuContainer.setBackgroundColor(Color.WHITE);
		// Clickable so touches inside the menu are consumed there and do not reach the drawer's
		// own close handling.
		mMenuContainer.setClickable(true);
		mMenuContainer.setVisibility(View.INVISIBLE);
		// E.g. a 1080 px wide screen gives an 864 px menu.
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
		addView(mMenuContainer, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** dragMode 只为与调用处一致，抽屉总是作为整个内容视图 */
	public static MenuDrawer attach(Activity activity, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		activity.setContentView(drawer);
		return drawer;
	}

	public void setContentView(int layoutResId) {
		mContentContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mContentContainer, true);
	}

	public void setMenuView(int layoutResId) {
		mMenuContainer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenuContainer, true);
	}

	public void setTouchMode(int mode) {
		mTouchMode = mode;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		mListener = listener;
	}

	public void openMenu(boolean animate) {
		moveTo(STATE_OPEN, animate);
	}

	public void closeMenu(boolean animate) {
		moveTo(STATE_CLOSED, animate);
	}

	private void moveTo(final int state, boolean animate) {
		// A request for the state already targeted is ignored, even while the slide toward it is
		// still running.
		if (mTargetState == state) {
			return;
		}
		mTargetState = state;
		boolean open = state == STATE_OPEN;
		// Closed means shifted left by the full menu width, e.g. -864, which puts it just off
		// screen.
		float x = open ? 0 : -mMenuContainer.getLayoutParams().width;
		// Cancelling stops the earlier slide, and its end action does not run, so a stale state is
		// not applied.
		mMenuContainer.animate().cancel();
		mMenuContainer.setVisibility(View.VISIBLE);
		mDim.setVisibility(open ? View.VISIBLE : View.GONE);
		if (!animate) {
			mMenuContainer.setTranslationX(x);
			setState(state);
			return;
		}
		// Opening from fully closed starts off screen; when reversing mid-slide, the menu
		// continues from where it is.
		if (open && mState == STATE_CLOSED) {
			mMenuContainer.setTranslationX(-mMenuContainer.getLayoutParams().width);
		}
		// State and listener update only when the 250 ms slide ends.
		mMenuContainer.animate().translationX(x).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				setState(state);
			}
		});
	}

	private void setState(int state) {
		// Hidden once closed; moveTo makes it visible again before the next slide.
		if (state == STATE_CLOSED) {
			mMenuContainer.setVisibility(View.INVISIBLE);
		}
		int old = mState;
		mState = state;
		// The listener fires only on an actual change, not on a repeated state.
		if (old != state && mListener != null) {
			mListener.onDrawerStateChange(old, state);
		}
	}

	/**
	 * Any touch right of the menu's laid-out right edge is intercepted while the target state is
	 * open.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单开着时，菜单以外的触摸都由抽屉处理
		return mTargetState == STATE_OPEN && ev.getX() > mMenuContainer.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// Claims the gesture when the menu is open or swiping is allowed, so the matching
			// ACTION_UP arrives here.
			return mTargetState == STATE_OPEN || mTouchMode != TOUCH_MODE_NONE;
		case MotionEvent.ACTION_UP:
			if (mTargetState == STATE_OPEN) {
				closeMenu(true);
			} else if (mTouchMode != TOUCH_MODE_NONE && ev.getX() - mDownX > getWidth() / 4) {
				openMenu(true);
			}
			return true;
		}
		return true;
	}
}
