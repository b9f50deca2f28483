/*
 * A checkable text cell that also draws a second, bold and slanted string near its bottom-right
 * corner. setText2 stores and measures that string and setText2Color sets its paint colour; both
 * request a redraw, and onDraw paints the string before the normal text.
 */
package com.galnefen.kindergarten.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.galnefen.kindergarten.R;

public class CalendarCell extends CheckedTextView {
	Context context;
	private Paint mPaint;
	private String text_2;
	private int text_2W;
	private int text_2H;

	public CalendarCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		mPaint = new Paint();
		// The second string takes the main text's size as read once, here at construction.
		mPaint.setTextSize(this.getPaint().getTextSize());
		mPaint.setFakeBoldText(true); // 设置字体为粗体
		mPaint.setTextSkewX(-0.3f); // 设置字体倾斜度
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// x is the view width minus the measured string width minus a dimension-resource margin,
		// so the string ends that margin from the right edge; y is the baseline, a second margin
		// above the bottom. Drawing before super.onDraw puts the main text on top.
		canvas.drawText(text_2, getMeasuredWidth() - text_2W - context.getResources().getDimension(R.dimen.calendar_text2_width),
				getMeasuredHeight() - context.getResources().getDimension(R.dimen.calendar_text2_height), mPaint); // 绘制字体
		super.onDraw(canvas);
	}

	public void setText2(String text) {
		text_2 = text;
		text_2W = (int) mPaint.measureText(text_2);
		invalidate();
	}

	public void setText2Color(int color) {
		mPaint.setColor(color);
		invalidate();
	}

}
