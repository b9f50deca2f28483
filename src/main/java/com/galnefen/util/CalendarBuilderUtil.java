/*
 * Builds a six-by-seven month grid of Calendar objects for a zero-based month, with each week
 * starting on Sunday. buildGregorian normalizes the year and month and lays out the month's days
 * with generateDate. It then fills the leading blank cells with the tail of the previous month and
 * the trailing blanks with the start of the next month. firstDayOfWeek decides both the column
 * where day 1 lands and how many previous-month days are borrowed. computeYearAndMonth rolls a
 * month value one step past either end into the neighbouring year.
 */
package com.galnefen.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Calendar生成器
 *
 */
public class CalendarBuilderUtil {
    /**
     * Returns a grid whose 42 cells are all filled, each with its own Calendar instance, and row 0
     * begins on a Sunday.
     */
    public static Calendar[][] buildGregorian(int year, int month) {
        int[] arr = computeYearAndMonth(year, month);
        int normalizedYear = arr[0];
        int normalizedMonth = arr[1];
        Calendar[][] current = generateDate(normalizedYear, normalizedMonth);
        List<Calendar> previousList = toList(generatePreviousMonthDate(normalizedYear, normalizedMonth));
        List<Calendar> nextList = toList(generateNextMonthDate(normalizedYear, normalizedMonth));
        // Equals the number of null cells before day 1 in row 0, so it is also the count of
        // previous-month days to borrow.
        int previousCount = firstDayOfWeek(normalizedYear, normalizedMonth);
        int index = 0;
        boolean isContinue = true;
        // Stops at the first non-null cell; when day 1 is a Sunday (previousCount 0), nothing is
        // borrowed.
        for (int i = 0; i < current.length && isContinue; i++) {
            for (int j = 0; j < current[i].length; j++) {
                if (current[i][j] != null) {
                    isContinue = false;
                    break;
                }
                // Takes the last previousCount days in order: with a 30-day previous month and
                // previousCount 3, indices 27, 28 and 29 give days 28, 29 and 30.
                current[i][j] = previousList.get(previousList.size() - previousCount
                      + index);
                index++;
            }
        }
        // Any cell still null comes after the month's last day, so the next month is numbered from
        // its day 1 in row-major order.
        index = 0;
        for (int i = 0; i < current.length; i++) {
            for (int j = 0; j < current[i].length; j++) {
                if (current[i][j] == null) {
                    current[i][j] = nextList.get(index);
                    index++;
                }
            }
        }
        return current;
    }

    // 获取上个月时间
    private static Calendar[][] generatePreviousMonthDate(int year, int month) {
        int[] date = computeYearAndMonth(year, month - 1);
        return generateDate(date[0], date[1]);
    }

    // 获取下个月时间
    private static Calendar[][] generateNextMonthDate(int year, int month) {
        int[] date = computeYearAndMonth(year, month + 1);
        return generateDate(date[0], date[1]);
    }

    // 获取每一天的时间 mont从0开始
    private static Calendar[][] generateDate(int year, int month) {
        // Six rows cover the longest case, a 31-day month starting on Saturday, which touches six
        // weeks: 1 day in row 0, then 28 in rows 1 to 4, then 2 in row 5.
        int[] dimensions = {6, 7};
        Calendar[][] res = (Calendar[][]) Array.newInstance(Calendar.class, dimensions);

        int week = firstDayOfWeek(year, month);

        int day = 0;
        // 如果是大月
        if (month == 0 || month == 2 || month == 4 || month == 6 || month == 7
                || month == 9 || month == 11) {
            day = 31;
        }
        // 如果是小月，这里不考虑2月是否闰月
        if (month == 3 || month == 5 || month == 8 || month == 10) {
            day = 30;
        }
        // 如果是二月，判断是否闰年
        if (month == 1) {
            // Gregorian leap rule: a year divisible by 4 but not 100, or divisible by 400, gets 29
            // days, so a year divisible by 100 but not 400 gets 28.
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                day = 29;
            } else {
                day = 28;
            }
        }
        int nextDay = 1;
        for (int k = 0; k < 6; k++) {
            // 行数
            if (k == 0) {
                // Row 0 needs no end-of-month check because at most seven days land in it and
                // every month has at least 28.
                for (int j = week; j < 7; j++) {
                    // 开始写日期
                    if (res[k][j] == null) {
                        // Calendar.set changes only year, month and day, so the time-of-day fields
                        // keep the moment getInstance was called.
                        res[k][j] =Calendar.getInstance();
                    }
                    res[k][j].set(year, month, nextDay);
                    nextDay++;
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    // Ends the row once the month is exhausted, leaving the remaining cells null
                    // for buildGregorian to fill.
                    if (nextDay > day) {
                        break;
                    }
                    // 开始写日期
                    if (res[k][j] == null) {
                        res[k][j] =Calendar.getInstance();
                    }
                    res[k][j].set(year, month, nextDay);
                    nextDay++;
                }
            }
        }
        return res;
    }

    /**
     * Flattens row by row and skips nulls, so the result lists the month's days in ascending
     * order.
     */
    private static List<Calendar> toList(Calendar[][] calendars) {
        List<Calendar> res = new ArrayList<Calendar>();
        for (int i = 0; i < calendars.length; i++) {
            for (int j = 0; j < calendars[i].length; j++) {
                if (calendars[i][j] != null) {
                    res.add(calendars[i][j]);
                }
            }
        }
        return res;
    }

    // 获取第一天在的周
    // 0-星期天，1-星期一，2-星期二，3-星期三，4-星期四，5-星期五，6-星期六
    public static int firstDayOfWeek(int year, int month) {
        Calendar g = Calendar.getInstance();
        g.set(year, month, 1);//获取当前月第一天
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 gives the 0 to 6 column
        // index.
        return g.get(Calendar.DAY_OF_WEEK) - 1;
    }

    // 计算月份和年份 月份0-11
    public static int[] computeYearAndMonth(int year, int month) {
        int[] res =new int[2];
        // Any month above 11 becomes 0 of the next year and any below 0 becomes 11 of the previous
        // year, a shift of exactly one year whatever the overflow.
        if (month > 11) {
            month = 0;
            year++;
        } else if (month < 0) {
            month = 11;
            year--;
        }
        res[0] = year;
        res[1] = month;
        return res;
    }

    /**
     * Writes each row tab-separated, one row per line, to standard output.
     */
    private static void printDate(String[][] dates) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dates.length; i++) {
            for (int j = 0; j < dates[i].length; j++) {
                sb.append(dates[i][j] + "\t");
            }
            sb.append("\n");
        }
        System.out.println(sb.toString());
    }
}
