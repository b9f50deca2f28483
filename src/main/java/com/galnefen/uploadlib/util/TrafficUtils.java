package com.galnefen.uploadlib.util;

import java.util.Locale;

/**
 * 流量显示工具
 */
public class TrafficUtils {

    /**
     * 字节数转为可读文本, 如 1536 -> "1.5 kB" (si) / "1.5 KiB"
     * @param bytes 字节数
     * @param si true 按 1000 进位, false 按 1024 进位
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
