/*
 * Loads a local image downsampled to roughly screen size, and writes a bitmap to a JPEG file; the
 * two static methods share no state.
 */
package com.galnefen.kindergarten.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取与保存
 */
public class BitmapUtilities {

	/** 按屏幕大小采样读取本地图片，读不出时返回 null */
	public static Bitmap getBit(Context context, String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// outWidth and outHeight stay non-positive when the file is missing or cannot be decoded,
		// so nothing more is read.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		// Doubles the sample while halving again would still leave the width at least the screen
		// width or the height at least the screen height; e.g. 4000x3000 on a 1080x1920 screen
		// gives 2, since 1000 and 750 then fall short.
		while (opts.outWidth / (sample * 2) >= dm.widthPixels || opts.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 把图片存为 dir 目录下的 JPEG 文件 fileName，目录不存在时先创建 */
	public static boolean SavePic2Local(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File folder = new File(dir);
		// The result of mkdirs is ignored; if the folder still does not exist, opening the stream
		// throws and false is returned.
		folder.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(folder, fileName));
			// Quality 100; an existing file of the same name is overwritten.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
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
