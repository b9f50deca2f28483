/*
 * Builds DisplayImageOptions builders for Universal Image Loader. Every variant enables memory and
 * disk caching and EXIF orientation. Each decodes as RGB_565, which takes 2 bytes per pixel
 * instead of 4 for ARGB_8888. The variants differ only in what is shown while loading, on failure
 * and for an empty URI. Builders are returned rather than built options, so callers can add
 * settings but must call build() themselves.
 */
package com.galnefen.kindergarten;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Random;

public class ImageLoaderConfig {
    /**
     * A new Random each call picks index nextInt(11), giving 0 to 10, so any of the eleven entries
     * can be chosen. The same ColorDrawable instance serves as the loading, failure and empty-URI
     * placeholder.
     */
    public static DisplayImageOptions.Builder getColorfulDisplayImageOptions() {
        int[] color = {
                0xffc0c0bf,
                0xff807e7a,
                0xff8ba58d,
                0xffbfc0c0,
                0xfff1e7da,
                0xff8a7fa4,
                0xffc9f3f5,
                0xff7f8a8c,
                0xffcabae9,
                0xffc4d6bf,
                0xffc0c4ce
        };
        ColorDrawable cd = new ColorDrawable(color[(new Random()).nextInt(color.length)]);
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(cd)
                .showImageOnFail(cd)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageForEmptyUri(cd);
    }

    /**
     * The random color only covers the loading state. Failure and empty URI show the caller's
     * drawable resource id instead.
     */
    public static DisplayImageOptions.Builder getDeleteDisplayImageOptions(int defDrawable) {
        int[] color = {
                0xffc0c0bf,
                0xff807e7a,
                0xff8ba58d,
                0xffbfc0c0,
                0xfff1e7da,
                0xff8a7fa4,
                0xffc9f3f5,
                0xff7f8a8c,
                0xffcabae9,
                0xffc4d6bf,
                0xffc0c4ce
        };
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(new ColorDrawable(color[(new Random()).nextInt(color.length)]))
                .showImageOnFail(defDrawable)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageForEmptyUri(defDrawable);
    }

    /**
     * One resource id is used for the loading, failure and empty-URI states alike.
     */
    public static DisplayImageOptions.Builder getDefDisplayImageOptions(int defDrawableId) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defDrawableId)
                .showImageOnFail(defDrawableId)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .showImageForEmptyUri(defDrawableId);
    }



    /**
     * No loading placeholder is set, so the target view keeps its current content until the image
     * arrives or fails.
     */
    public static DisplayImageOptions.Builder getNormalDisplayImageOptions(int defDrawableId) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(defDrawableId)
                .showImageForEmptyUri(defDrawableId)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Same as getDefDisplayImageOptions, but takes a Drawable instance instead of a resource id.
     */
    public static DisplayImageOptions.Builder getDefDrawableDisplayImageOptions(Drawable defDrawable) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(defDrawable)
                .showImageOnFail(defDrawable)
                .showImageForEmptyUri(defDrawable)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
