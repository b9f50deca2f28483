package com.galnefen.selectewigdet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Draws the entries of labels as equal-height rows from top to bottom. A touch maps its y
 * position to a row and reports that row's label.
 */
public class SideBar extends View {
	//按下屏幕上下 的的y轴上的点
	private float yFstPos;
	private float yLstPos;
	//每个字符的高度
	private int singleCharHeight;

	public String[] labels = new String[] { "小小1班", "小1班", "小1班", "小1班",
			"小1班", "小1班", "小1班", "小1班", "小1班", "大大3班", "小小1班", "小1班", "小1班",
			"小1班" };

	private int choose = -1;// 选中

	private Paint paint = new Paint();

	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.WHITE);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
		setBackgroundColor(Color.WHITE);
	}

	public void setClz(String[] classes) {
		this.labels = classes;
		invalidate();// 强制重绘
	}

	/**
	 * 重写这个方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Integer division, so 14 labels in a 700 px view give 50 px rows. Any remainder is left
		// blank at the bottom. An empty labels array throws ArithmeticException here.
		singleCharHeight = height / labels.length;// 获取每一个字母的高度

		for (int i = 0; i < labels.length; i++) {
			paint.setColor(Color.parseColor("#A19992"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			// 选中的状态
			if (i == choose) {
				paint.setColor(Color.parseColor("#B33537"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(labels[i]) / 2;
			float yPos = singleCharHeight * i + singleCharHeight / 2;
			canvas.drawText(labels[i], xPos, yPos, paint);
			// Clears the selected colour and fake bold so the next row starts plain. That is why
			// the paint settings are applied again at the top of each pass.
			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// For example, y = 120 in a 700 px view with 14 labels gives (int) 2.4 = 2. A y above the
		// top or below the bottom falls outside 0..labels.length-1, which is checked below.
		final int index = (int) (y / getHeight() * labels.length);// 点击y坐标所占总高度的比例*labels数组的长度就等于点击labels中的个数.

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only the down position is kept as the start. The dialog shows only after the finger
			// has moved a third of a row from it.
			yFstPos = event.getY();
			if (index >= 0 && index < labels.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(labels[index]);
				}
				choose = index;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			yLstPos = event.getY();

			// Fires only when the row changes, so holding still on one row reports it once.
			if (oldChoose != index) {
				if (index >= 0 && index < labels.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(labels[index]);
					}

					// yFstPos -yLstPos >= 小于一定值时 不执行以下代码
					// => Math.abs(yFstPos-yLstPos) 取绝对值
					if (null != mTextDialog
							&& Math.abs(yFstPos - yLstPos) >= singleCharHeight/3 ) {
						mTextDialog.setText(labels[index].trim());
						mTextDialog.setVisibility(View.VISIBLE);
					}

					choose = index;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// choose is not reset, so the last row stays highlighted after release.
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}

		// Consumes every event, so this view keeps getting MOVE and UP for the whole gesture.
		return true;
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
