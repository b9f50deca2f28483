/*
 * Turns timestamps and durations into display text. getTimeAgo picks a relative phrase from the
 * gap to the current clock and, past 72 hours, hands off to parseTimestamp. The other helpers
 * format milliseconds using the millisecond constants declared above.
 */
package com.galnefen.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    /**
     * 获取人性化的时间描述, 如果小于1分钟，就显示 刚刚，  否则显示几分钟前、几小时前、昨天、前天这样的文字描述，更早的按指定格式显示日期
     *
     * @param time 可以是秒, 也可以是毫秒
     * @param dateFormat 超过3天时使用的日期格式
     * @return 时间描述
     */
    public static String getTimeAgo(long time, String dateFormat) {
        // Values under 10^12 are taken as seconds, so 1394173221 becomes 1394173221000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times get the same text as a gap under one minute.
        if (time > now || time <= 0) {
            return "\u521a\u521a";
        }

        // TODO: localize
        final long diff = now - time;
        if (diff < MINUTE) {
            return "\u521a\u521a";
        } else if (diff < 2 * MINUTE) {
            return "1 \u5206\u949f\u524d";
        } else if (diff < 50 * MINUTE) {
            // Whole minutes by integer division: a 36.9-minute gap gives 36.
            return diff / MINUTE + " \u5206\u949f\u524d";
        } else if (diff < 90 * MINUTE) {
            return "1 \u4e2a\u5c0f\u65f6\u524d";
        } else if (diff < 24 * HOUR) {
            // From 90 minutes to 24 hours the hour count is truncated, so 3.5 hours gives 3.
            return diff / HOUR + " \u4e2a\u5c0f\u65f6\u524d";
        } else if (diff < 48 * HOUR) {
            return "\u6628\u5929";
        } else if (diff < 72 * HOUR) {//3天以内
            return "\u524d\u5929";
        } else {
            return parseTimestamp(time, dateFormat);
        }
    }

    /**
     * 指定String类型的时间戳、时间格式, 获取指定时间格式的日期字符串
     *
     * @param timestamp  例如:  "1394173221"
     * @param dateFormat 例如:  yyyy-MM-dd HH:mm
     * @return 发布日期
     */
    public static String parseTimestamp(String timestamp, String dateFormat) {
        long time = 0;
        try {
            // Non-numeric input returns an empty string. A parsed value goes to the long overload
            // as milliseconds, without the seconds check that getTimeAgo applies.
            time = Long.parseLong(timestamp);
            return parseTimestamp(time, dateFormat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 指定时间格式, 获取指定时间格式的日期字符串
     */
    public static String parseTimestamp(long timestamp, String dateFormat) {
        // A new formatter is built for each call and uses the default time zone; Locale.US fixes
        // month and day names whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        return formatter.format(new Date(timestamp));
    }


    /**
     * 毫秒格式化为: X:XX
     */
    public static String parseMilliseconds2Time(long milliseconds) {
        // 转换成秒
        int second = (int) ((milliseconds / SECOND) % 60);

        // 组装成: m:ss, 例如:  0:25
        return new StringBuilder()
                .append((milliseconds / SECOND) / 60)
                .append(":")
                .append(second < 10 ? "0" + second : second)
                .toString();
    }

    /**
     * 输入毫秒数， 返回  X小时X分X秒
     * @param mss 毫秒数
     * @return X小时X分X秒
     */
    public static String formatDuring(long mss) {
        long days = mss / DAY;
        // Hours are taken modulo a day, so 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, and
        // whole days are left out of the text.
        long hours = (mss % DAY) / HOUR;
        long minutes = (mss % HOUR) / MINUTE;
        long seconds = (mss % MINUTE) / SECOND;
        return hours + "\u5c0f\u65f6"
                + minutes + "\u5206"
                + seconds + "\u79d2";
    }
}
