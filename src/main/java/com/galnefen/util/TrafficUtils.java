/*
 * Formats a byte count with one decimal place and a unit prefix.
 */
package com.galnefen.util;

/**
 * 流量/文件大小的显示
 */
public class TrafficUtils {

	/** si 为 true 时按 1000 进位（kB、MB），否则按 1024 进位（KiB、MiB） */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) {
			return bytes + " B";
		}
		// exp is the floored logarithm: 1536 with si false gives exp 1 and "1.5 KiB", with the
		// decimal separator taken from the default locale.
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
