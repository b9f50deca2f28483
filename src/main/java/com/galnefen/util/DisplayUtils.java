/*
 * Screen-size and unit-conversion helpers for Android views. getDisplay reads the default
 * display's pixel size, which completeImageSize uses to scale an image to the current screen
 * width. dp2px and px2dp convert through the density of the context's resources.
 */
package com.galnefen.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 一些显示相关的公用类。
 */
public class DisplayUtils {

    private DisplayUtils() {};

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int[] getDisplay(Context context) {
        int[] dis = new int[2];
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // When UIUtils.hasHoneycombMR2 returns true, the size comes from Display.getSize;
        // otherwise it comes from the older getWidth and getHeight.
        if (UIUtils.hasHoneycombMR2()) {
            Point outSize = new Point();
            display.getSize(outSize);
            dis[0] = outSize.x;
            dis[1] = outSize.y;
        } else {
            //noinspection deprecation
            dis[0] = display.getWidth();
            //noinspection deprecation
            dis[1] = display.getHeight();
        }

        return dis;
    }

    /**
     * size[0] 图片应该显示的宽度, 按比例缩放高度
     * @param activity  展示图片的Activity
     * @param originImageSize  原始图片的大小
     * @param originDisplayWith 原始图片应该显示的宽度
     */
    public static int[] completeImageSize(Activity activity, int[] originImageSize, int originDisplayWith) {
        int[] imageSize = new int[2];
        int screenWidth = getDisplay(activity)[0];
        imageSize[0] = originImageSize[0] * screenWidth / originDisplayWith;
        imageSize[1] = imageSize[0] * originImageSize[1] / originImageSize[0];
        return imageSize;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static  int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds non-negative results to the nearest integer: 10dp at
        // density 2.75 is 27.5, returned as 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static  int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28px at density 2.75 is about 10.18dp, returned as 10.
        return (int) (pxValue / scale + 0.5f);
    }


}
