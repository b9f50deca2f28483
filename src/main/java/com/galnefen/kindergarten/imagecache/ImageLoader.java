/*
 * Loads local thumbnails into ImageViews off the main thread, sharing one static memory cache and
 * a three-thread pool across all loaders. load creates both lazily under the class lock and shows
 * a cached bitmap at once, or else clears the view and decodes in the pool. The result is posted
 * back to the main thread. After release, the next load builds both again.
 */
package com.galnefen.kindergarten.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图的异步加载：ImageLoader.init(imageView, path).load()。
 * 缩略图缓存在内存里，release() 清空缓存并停止后台线程（离开图片列表时调用）。
 */
public class ImageLoader {

	private static final int THUMB_SIZE = 200;
	private static LruCache<String, Bitmap> sCache;
	private static ExecutorService sExecutor;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final ImageView mImageView;
	private final String mPath;

	private ImageLoader(ImageView imageView, String path) {
		mImageView = imageView;
		mPath = path;
	}

	public static ImageLoader init(ImageView imageView, String path) {
		return new ImageLoader(imageView, path);
	}

	public void load() {
		synchronized (ImageLoader.class) {
			if (sCache == null) {
				// Size is in bytes: one eighth of the heap limit, with each entry weighed by its
				// pixel byte count.
				sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return value.getByteCount();
					}
				};
				sExecutor = Executors.newFixedThreadPool(3);
			}
		}
		// 复用的 ImageView 只显示最后一次要求的图片
		mImageView.setTag(mPath);
		Bitmap cached = mPath == null ? null : sCache.get(mPath);
		mImageView.setImageBitmap(cached);
		if (cached != null || mPath == null) {
			return;
		}
		// Captured locally so a task finishing after release writes to the old cache instead of
		// the nulled static field.
		final LruCache<String, Bitmap> cache = sCache;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapUtilities.getBitmapThumbnail(mPath, THUMB_SIZE, THUMB_SIZE);
				if (bitmap == null) {
					return;
				}
				cache.put(mPath, bitmap);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// Sets the bitmap only if the view has not been given another path since
						// the load began.
						if (mPath.equals(mImageView.getTag())) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public static synchronized void release() {
		if (sExecutor != null) {
			sExecutor.shutdownNow();
			sExecutor = null;
		}
		if (sCache != null) {
			sCache.evictAll();
			sCache = null;
		}
	}
}
