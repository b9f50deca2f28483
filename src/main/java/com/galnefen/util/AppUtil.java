/*
 * Reads an installed package's version name through PackageManager, letting any lookup failure
 * propagate to the caller.
 */
package com.galnefen.util;

import android.content.pm.PackageManager;

/**
 * App相关的操作
 */
public class AppUtil {

    /**
     * 获取App的版本名称
     */
    public static String getVersionName(PackageManager pm,String packageName) throws Exception {
        return pm.getPackageInfo(packageName, 0).versionName;
    }

}
