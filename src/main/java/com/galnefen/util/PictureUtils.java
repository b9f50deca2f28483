/*
 * Shrinks image files or writes bitmaps to JPEG files through one shared, lazily created instance
 * that is used as a fluent builder. A caller sets a source with from, can set bounds with reqWidth
 * and reqHeight, then calls compress or save, which read those fields. release sets them back to
 * 480 by 800 with no source. compress decodes the file at a reduced sample size in RGB_565,
 * rotates it by its EXIF orientation, and passes it to saveBitmap2File, which encodes the JPEG in
 * memory, writes it out and recycles the bitmap.
 */
package com.galnefen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class PictureUtils {
  private int reqWidth = 480;
  private int reqHeight = 800;

  private ByteArrayOutputStream mBaos;
  private static PictureUtils INSTANCE;

  private String fromPath;
  private Bitmap bitmap;

  private PictureUtils() {
  }

  /**
   * Every caller shares this one instance, so the source and sizes belong to whichever chain last
   * set them.
   */
  public static PictureUtils create() {
    if (INSTANCE == null)
      INSTANCE = new PictureUtils();
    return INSTANCE;
  }

  public PictureUtils from(String fromPath) {
    this.fromPath = fromPath;
    return this;
  }

  public PictureUtils from(Bitmap bitmap) {
    this.bitmap = bitmap;
    return this;
  }

  public PictureUtils reqWidth(int reqWidth) {
    this.reqWidth = reqWidth;
    return this;
  }

  public PictureUtils reqHeight(int reqHeight) {
    this.reqHeight = reqHeight;
    return this;
  }

  // 把一个图片文件压缩后存放到另一个路径；小于300KB的文件直接返回原路径。
  public String compress(String destFilename) {
    if (fromPath != null) {
      if (FileUtils.isFileExist(destFilename)) {
        release();
        return destFilename;
      } else {
        File sourceFile = new File(fromPath);
        // Integer division in KB: a 307,199-byte file gives 299, and the source path comes back
        // with nothing written; this branch returns before release, so the source and sizes stay
        // set.
        if (sourceFile.length() / 1024 < 300) {
          destFilename = fromPath;
          return destFilename;
        } else {
          Bitmap bitmap0 = getSmallBitmap(fromPath);
          int degree = getExifOrientation(fromPath);
          Timber.e("=====pic rotate:%d", degree);
          if (bitmap0 != null) {
            if (degree != 0) {
              Matrix matrix = new Matrix();
              matrix.postRotate(degree);
              // createBitmap can return the same object when the matrix changes nothing, so the
              // original is recycled only when a new bitmap came back.
              Bitmap rotated = Bitmap.createBitmap(bitmap0, 0, 0, bitmap0.getWidth(),
                  bitmap0.getHeight(), matrix, true);
              if (rotated != bitmap0) {
                bitmap0.recycle();
              }
              bitmap0 = rotated;
            }
            saveBitmap2File(bitmap0, destFilename, 80);
          }
          // saveBitmap2File recycles its argument in its finally block, so this check stops a
          // second recycle.
          if (bitmap0 != null && !bitmap0.isRecycled()) {
            bitmap0.recycle(); // Don't forget to recycle the bitmap.
          }
        }
      }
    }
    // Also reached with no file source set, in which case destFilename is returned with nothing
    // written.
    release();
    return destFilename;
  }

  public String save(String path) {
    if (FileUtils.isFileExist(path)) {
      release();
      return path;
    } else {
      // saveBitmap2File recycles the bitmap given to from, so the caller can't draw it after save.
      saveBitmap2File(bitmap, path, 100);
      release();
    }
    return path;
  }

  private void release() {
    this.reqWidth = 480;
    this.reqHeight = 800;
    this.fromPath = null;
    this.bitmap = null;
  }

  // 以较低的采样率和色彩深度解码图片。
  private Bitmap getSmallBitmap(String path) {
    BitmapFactory.Options newOpts = new BitmapFactory.Options();
    // 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
    newOpts.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
    // outHeight for the sample-size step.
    BitmapFactory.decodeFile(path, newOpts);
    // 采样率
    newOpts.inSampleSize = calculateInSampleSize(newOpts, reqWidth, reqHeight);
    // 降低图片从ARGB888到RGB565,每个点占用的位数减少。
    newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
    newOpts.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, newOpts);
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      int heightRatio = Math.round((float) height / (float) reqHeight);
      int widthRatio = Math.round((float) width / (float) reqWidth);
      // Example: a 3000 by 4000 image with bounds 480 by 800 gives a height ratio of 5 and a width
      // ratio of round(6.25)=6, so the sample size is 5. The outer max stops a 0 when one side is
      // far under its bound, such as width 100 rounding to 0.
      inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
    }
    return inSampleSize;
  }

  private String saveBitmap2File(Bitmap bitmap, String path, int quality) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The whole JPEG is encoded into memory before the file opens; on IOException the path is
    // still returned, so the result doesn't show whether the write worked.
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(path);
      fos.write(baos.toByteArray());
      fos.flush();
      fos.close();
    } catch (IOException e) {
      e.printStackTrace();
      return path;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException ignored) {
        }
      }
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle(); // Don't forget to recycle the bitmap.
      }
    }
    return path;
  }

  // Read exif orientation integer from file, convert values representing degrees.
  private static int getExifOrientation(String filepath) {
    int degree = 0;
    ExifInterface exif = null;

    try {
      exif = new ExifInterface(filepath);
    } catch (IOException ex) {
      Log.e("TEA", "cannot read exif", ex);
    }

    if (exif != null) {
      // -1 marks a missing tag; flips and other values match no case and leave degree at 0, as
      // does a file whose EXIF can't be read.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if (orientation != -1) {
        // We only recognize a subset of orientation tag values.
        switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            degree = 90;
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            degree = 180;
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            degree = 270;
            break;
        } // Switch
      } // if
    } // if
    return degree;
  }

}
