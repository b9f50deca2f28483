/*
 * Checks whether the device runs API level 13 (HONEYCOMB_MR2) or newer.
 */
package com.galnefen.util;

import android.os.Build;

/**
 * 系统版本判断
 */
public class UIUtils {

	public static boolean hasHoneycombMR2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
}
