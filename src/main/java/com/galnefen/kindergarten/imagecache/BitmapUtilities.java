/*
 * Decodes local images with power-of-two downsampling, then either crops a fixed-size thumbnail or
 * scales and saves a JPEG in the app's files directory. Both public methods go through
 * decodeSampled, which reads the bounds first and decodes pixels only once.
 */
package com.galnefen.kindergarten.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的缩略图与上传前的压缩
 */
public class BitmapUtilities {

	// 压缩后图片长边不超过这个像素数
	private static final int MAX_SIDE = 1280;

	/** 采样读取，使宽高都不小于 reqWidth、reqHeight 的最小采样 */
	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles only while both halves stay at least the requested size; e.g. 4000x3000 with
		// 200x200 stops at 8, decoding 500x375, because 3000/16 = 187 is too small.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** width x height 的居中裁剪缩略图，读不出时返回 null */
	public static Bitmap getBitmapThumbnail(String path, int width, int height) {
		Bitmap src = path == null ? null : decodeSampled(path, width, height);
		if (src == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the sampled source, so only the
		// cropped result is kept.
		return ThumbnailUtils.extractThumbnail(src, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 把 srcPath 的图片压成 JPEG，存为应用私有目录（getFilesDir()）下的 fileName */
	public static boolean compressImage(Context context, String srcPath, String fileName) {
		// Sampling keeps both sides at least 640, so the long side can still exceed 1280; e.g.
		// 6000x4000 decodes at sample 4 as 1500x1000 and is scaled to 1280x853.
		Bitmap bitmap = srcPath == null ? null : decodeSampled(srcPath, MAX_SIDE / 2, MAX_SIDE / 2);
		if (bitmap == null) {
			return false;
		}
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
			// The unscaled bitmap is freed at once, so only the scaled copy is held.
			bitmap.recycle();
			bitmap = scaled;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(context.getFilesDir(), fileName));
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after compress on every path, so the bitmap is recycled whether or not the
			// write succeeded.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
