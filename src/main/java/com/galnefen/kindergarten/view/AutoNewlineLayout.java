/*
 * Lays out child views left to right and starts a new row when the next child would pass the right
 * edge. It also acts as a choice group over its CheckedTextView children. onMeasure and onLayout
 * run the same row arithmetic, so the measured height matches where children are placed. In radio
 * mode check keeps one child checked. In the other mode children toggle, except that the child set
 * by setMutexId clears all others, and the only counted checked child cannot be unchecked.
 */
package com.galnefen.kindergarten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

public class AutoNewlineLayout extends ViewGroup {

	/**
	 * Vertical gap in pixels added between rows.
	 */
	private final int BOTTOM_MARGIN = 3;

	public AutoNewlineLayout(Context context) {
		super(context);
	}

	public AutoNewlineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoNewlineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 测量该布局
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthm = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		final int count = getChildCount();

		int xpos = 0; // x轴位置
		int ypos = 0; // y轴位置
		int childHeightMax = 0; // 当前最大的子View高度
		for (int index = 0; index < count; ++index) {
			final View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {

				// 测量孩子的宽度与高度
				child.measure(widthm, 0);
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();

				xpos += childw;
				// The child moves to a new row. For width 100 and children 40, 40, 40 with heights
				// 20, 30, 25, the third pushes xpos to 120, so it moves to y 30 + 3 = 33.
				if (xpos > width) {
					xpos = childw;
					ypos += childHeightMax + BOTTOM_MARGIN;

					childHeightMax = 0;
				}

				// 取出最高的View高度
				if (childHeightMax < childh) {
					childHeightMax = childh;
				}
			}
		}
		// Height is the last row's top plus its tallest child plus 10, which gives 33 + 25 + 10 =
		// 68 in the example above. The parent's height limit is not applied.
		setMeasuredDimension(width, ypos + childHeightMax + 10);
	}

	/**
	 * 布局View,适当布局子View
	 * 
	 * @param changed
	 *            如果已经发生变化的话则为true
	 * @param l
	 *            表示left
	 * @param t
	 *            表示top
	 * @param r
	 *            表示right
	 * @param b
	 *            表示bottom
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int width = r - l;
		int xpos = 0; // x轴位置
		int ypos = 0; // y轴位置
		int childHeightMax = 0; // 当前最大的子View高度
		for (int index = 0; index < count; ++index) {
			final View child = getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();

				// This loop must stay the same as the one in onMeasure, or children would be
				// placed outside the measured height.
				xpos += childw;
				if (xpos > width) {
					xpos = childw;
					ypos += childHeightMax + BOTTOM_MARGIN;

					childHeightMax = 0;
				}

				// 取出最高的View高度
				if (childHeightMax < childh) {
					childHeightMax = childh;
				}

				// 布置子View的位置
				child.layout(xpos - childw, ypos, xpos, ypos + childh);
			}
		}
	}

	private boolean isRadio = true;
	private int mCheckedId = -1;
	private static final int MASK = 1024;
	/**
	 * In checkbox mode this is -1 plus the sum of (id | MASK) over the checked children.
	 */
	private int checkedIdCount = -1;
	private int mutexId = -1;

	/**
	 * 判断是RadioButton还是Checkbox
	 * 
	 * @return boolean 如果为true则是RadioButton,为false则是Checkbox
	 */
	public boolean isRadio() {
		return isRadio;
	}

	public void setRadio(boolean isRadio) {
		this.isRadio = isRadio;
	}

	/**
	 * In radio mode, checks id and unchecks the previous one. check(-1) clears the choice, and
	 * checking the same id again does nothing.
	 */
	public void check(int id) {
		if (isRadio) {
			if (id != -1 && (id == mCheckedId)) {
				return;
			}

			if (mCheckedId != -1) {
				setCheckedStateForView(mCheckedId, false);
			}

			if (id != -1) {
				setCheckedStateForView(id, true);
			}

			mCheckedId = id;
		} else {
			if (id == mutexId) {
				checkedIdCount = -1;
				// Checking the mutex child resets the sum to its own share alone, e.g. mutexId 3
				// gives -1 + 1027 = 1026.
				int checkid = id | MASK;
				checkedIdCount += checkid;
				for (int i = 0; i < this.getChildCount(); i++) {
					View checkedView = this.getChildAt(i);
					if ((checkedView != null) && (checkedView instanceof CheckedTextView)) {
						if (checkedView.getId() == mutexId) {
							((CheckedTextView) checkedView).setChecked(true);
							continue;
						} else {
							((CheckedTextView) checkedView).setChecked(false);
						}
					}
				}
			} else {
				// 设置mutexId的Checked状态为false
				View checkedView = findViewById(mutexId);
				if ((checkedView != null) && (checkedView instanceof CheckedTextView)) {
					CheckedTextView ctv = (CheckedTextView) checkedView;
					// Unchecking the mutex child removes its share, so 1026 drops back to -1.
					int checkid = mutexId | MASK;
					if (ctv.isChecked()) {
						checkedIdCount -= checkid;
						ctv.setChecked(false);
					}
				}
				// 设置其他button的checked状态
				changeCheckedStateForView(id);
			}
		}
	}

	/**
	 * 通过Id得到对应View，并调用setChecked()为Radio类型控件设置选择状态
	 * 
	 * @param id
	 *            视图id
	 * @param value
	 *            选择状态
	 */
	private void setCheckedStateForView(int id, boolean value) {
		View checkedVeiw = findViewById(id);
		if (checkedVeiw != null && checkedVeiw instanceof CheckedTextView) {
			((CheckedTextView) checkedVeiw).setChecked(value);
		}
	}

	/**
	 * Toggles one child. OR with MASK makes each share at least 1024 for a non-negative id.
	 */
	private void changeCheckedStateForView(int id) {
		View checkedVeiw = findViewById(id);
		if (checkedVeiw != null && checkedVeiw instanceof CheckedTextView) {
			CheckedTextView ctv = (CheckedTextView) checkedVeiw;
			id |= MASK;
			if (ctv.isChecked()) {
				// Unchecking is refused if it would take the sum below 0, as for a lone checked
				// child: id 5 alone gives 1028, and 1028 - 1029 = -1.
				if (checkedIdCount - id > -1) {
					checkedIdCount -= id;
					ctv.setChecked(false);
				}
			} else {
				checkedIdCount += id;
				ctv.setChecked(true);
			}
		}
	}

	public void setMutexId(int mutexId) {
		this.mutexId = mutexId;
	}

}
