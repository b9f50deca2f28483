/*
 * Shows a bitmap centred and scaled to fit, draws a crop frame over it and cuts that frame out.
 * cropRect works out the frame in bitmap pixels from mBitmap and the aspect-ratio fields. onDraw
 * maps that frame to the screen to outline it, and getCroppedImage copies those pixels. The
 * setters store a value and request a redraw. rotateImage swaps in a rotated copy, so later frames
 * use the new size.
 */
package com.galnefen.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪图片的控件：图片居中显示，裁剪框是图片中央按宽高比能放下的最大矩形，
 * getCroppedImage() 返回框内的那部分图片。
 */
public class CropImageView extends ImageView {

	/**
	 * Crop sizes are counted in this bitmap's pixels; the overridden setImageBitmap keeps it in
	 * step with what is shown.
	 */
	private Bitmap mBitmap;
	private boolean mFixedAspectRatio;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private int mGuidelines;
	private final Paint mPaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		// Stroke style makes drawRect draw only the outline, so the image stays visible inside the
		// frame.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(3);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixedAspectRatio = fixAspectRatio;
		invalidate();
	}

	/** 0 不画参考线，其他值画三等分参考线 */
	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		invalidate();
	}

	/** 顺时针旋转 degrees 度 */
	public void rotateImage(int degrees) {
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Goes through the overridden setImageBitmap, so mBitmap becomes the rotated copy and a 90
		// degree turn swaps the width and height that cropRect sees.
		setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
	}

	/** 裁剪框在图片上的位置（图片像素） */
	private Rect cropRect() {
		int w = mBitmap.getWidth(), h = mBitmap.getHeight();
		if (!mFixedAspectRatio) {
			return new Rect(0, 0, w, h);
		}
		// Integer math: for a 400x300 bitmap at 16:9, ch = 400*9/16 = 225 fits, giving Rect(0, 37,
		// 400, 262).
		int cw = w, ch = w * mAspectRatioY / mAspectRatioX;
		// Too tall at full width, so fit the height instead: at 1:1 on 400x300, ch = 300 and cw =
		// 300, giving Rect(50, 0, 350, 300).
		if (ch > h) {
			ch = h;
			cw = h * mAspectRatioX / mAspectRatioY;
		}
		return new Rect((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
	}

	public Bitmap getCroppedImage() {
		Rect r = cropRect();
		// Needs a bitmap set first, since cropRect reads mBitmap's size.
		return Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		RectF frame = new RectF(cropRect());
		// The image matrix turns bitmap pixels into content coordinates, and padding is added
		// because ImageView draws its content inside the padding.
		getImageMatrix().mapRect(frame);
		frame.offset(getPaddingLeft(), getPaddingTop());
		canvas.drawRect(frame, mPaint);
		if (mGuidelines != 0) {
			// i = 1 and 2 draw the two third-lines each way; a frame at left 50 and 300 wide gets
			// vertical lines at 150 and 250.
			for (int i = 1; i < 3; i++) {
				float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
				canvas.drawLine(x, frame.top, x, frame.bottom, mPaint);
				canvas.drawLine(frame.left, y, frame.right, y, mPaint);
			}
		}
	}
}
