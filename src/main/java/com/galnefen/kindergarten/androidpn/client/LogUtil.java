/*
 * Builds log tags by putting a fixed "Androidpn_" prefix before a class's simple name, so LogUtil
 * gives "Androidpn_LogUtil".
 */
package com.galnefen.kindergarten.androidpn.client;

public class LogUtil {
	public static String makeLogTag(Class<?> clazz) {
		String name = clazz.getSimpleName();
		return "Androidpn_" + name;
	}
}
