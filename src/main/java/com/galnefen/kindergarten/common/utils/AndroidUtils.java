/*
 * Static helpers for unit conversion, device id, app version and running-service checks, each
 * reading from the Context passed in.
 */
package com.galnefen.kindergarten.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 与系统、设备相关的常用方法
 */
public class AndroidUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, cast to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Same rounding as dip2px, but with scaledDensity, which includes the user's font-size
		// setting.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 设备标识，用 ANDROID_ID，不需要读电话状态的权限 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** [0] 为 versionCode，[1] 为 versionName；取不到时为空串 */
	public static String[] getVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionCode is turned into text so both values fit in one String array.
			return new String[] { String.valueOf(info.versionCode), info.versionName };
		} catch (PackageManager.NameNotFoundException e) {
			return new String[] { "", "" };
		}
	}

	/** className 为服务的完整类名 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a service matches only on its exact
		// full class name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
