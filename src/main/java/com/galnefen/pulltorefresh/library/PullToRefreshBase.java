/*
 * Wraps a subclass-made child view in a vertical LinearLayout between a header and a footer text
 * line, and turns a vertical drag at the child's edge into a refresh. onInterceptTouchEvent
 * watches each gesture and claims it once it passes the touch slop in an allowed direction while
 * the subclass reports that edge reached. onTouchEvent then updates the hint text and, on release
 * beyond the refresh distance, enters the refreshing state and calls whichever listener is set.
 * While refreshing, all touches are declined until onRefreshComplete hides both hints.
 */
package com.galnefen.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：包着一个可刷新的 View，在其顶部再往下拉（或底部再往上拉）超过一段距离后松手，
 * 就调用刷新监听；onRefreshComplete() 结束刷新状态。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	protected TextView mHeaderText, mFooterText;
	// null until setMode: then both directions for an OnRefreshListener2, only pull-down otherwise
	private Mode mMode;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	/**
	 * mPullFromStart keeps the direction chosen when the drag began, so the hint and the listener
	 * call follow it even if the finger later crosses back past the down point.
	 */
	private boolean mRefreshing, mBeingDragged, mPullFromStart;
	private float mInitialY;
	/**
	 * Both values are in pixels: the platform touch slop decides when a move counts as a drag, and
	 * the 60dp distance from the down point must be passed before a release refreshes.
	 */
	private final int mTouchSlop, mRefreshDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at density 2.0 this is 120 px; the cast truncates, and density 1.5 gives
		// exactly 90.
		mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeaderText = createLoadingText(context);
		mFooterText = createLoadingText(context);
		// This runs inside the base constructor, so a subclass's createRefreshableView executes
		// before that subclass's own field initialisers; it may rely only on its arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Called after the child is added, so overrides may already use mRefreshableView.
		addLoadingViews(mHeaderText, mFooterText);
	}

	private TextView createLoadingText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 顶部是否已到头，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 底部是否已到头，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 默认把提示放在可刷新 View 的上方和下方 */
	protected void addLoadingViews(View header, View footer) {
		// Index 0 places the header before the refreshable view, and the footer is appended after
		// it.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	private Mode getMode() {
		return mMode != null ? mMode : (mOnRefreshListener2 != null ? Mode.BOTH : Mode.PULL_FROM_START);
	}

	/**
	 * Only one kind of listener is held at a time: setting either one clears the other, and this
	 * also changes the default mode that getMode returns.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** 只显示正在刷新的状态，不调用监听 */
	public void setRefreshing(boolean fromStart) {
		mRefreshing = true;
		showLoading(fromStart, "正在加载...");
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		// Hides both hints whichever was shown, so it also ends a drag that was released too
		// early.
		mHeaderText.setVisibility(View.GONE);
		mFooterText.setVisibility(View.GONE);
	}

	private void showLoading(boolean fromStart, String text) {
		TextView tv = fromStart ? mHeaderText : mFooterText;
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, no gesture is claimed, so touches reach the child and a second refresh
		// cannot start.
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears the drag flag; this down point is the reference for both the
			// slop test and the refresh distance.
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			Mode mode = getMode();
			// Example with a 16 px slop: a move 20 px below the down point starts a pull-down only
			// if the mode allows the start direction and the child is at its top. A move 20 px
			// above needs the end direction and the bottom reached. Anything within ±16 px changes
			// nothing.
			if (dy > mTouchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				mBeingDragged = true;
				mPullFromStart = true;
			} else if (dy < -mTouchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				mBeingDragged = true;
				mPullFromStart = false;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the child and sends it to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			// Claiming the down keeps later moves coming here even when no child consumes them.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				// Not yet dragging, so the same start test as in interception runs, and a drag can
				// begin here too.
				return onInterceptTouchEvent(ev);
			}
			// Distance is measured from the down point, not from where the drag began; beyond
			// mRefreshDistance the hint switches to the release prompt.
			boolean ready = Math.abs(ev.getY() - mInitialY) > mRefreshDistance;
			showLoading(mPullFromStart, ready ? "松开刷新" : (mPullFromStart ? "下拉刷新" : "上拉加载更多"));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			// Only ACTION_UP past the distance refreshes; a cancel, or an up short of it, just
			// hides the hints. setRefreshing runs before the listener, so a listener that finishes
			// synchronously and calls onRefreshComplete leaves the view idle.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - mInitialY) > mRefreshDistance) {
				setRefreshing(mPullFromStart);
				callRefreshListener(mPullFromStart);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	/**
	 * A plain listener handles both directions, while OnRefreshListener2 is told which edge was
	 * pulled.
	 */
	private void callRefreshListener(boolean fromStart) {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
