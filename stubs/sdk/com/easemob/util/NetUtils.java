// Replacement for the Easemob chat SDK 2.x network helper: asks ConnectivityManager.
package com.easemob.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static boolean hasDataConnection(Context context) {
		NetworkInfo info = manager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = manager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager manager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
