/*
 * Formats the current time or a timestamp as text in the device's default locale and time zone,
 * building a new SimpleDateFormat on each call.
 */
package com.valrobex.speed.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {
    // 测速时间，如 2024-05-01 12:30:00
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    // 时间戳对应的日期，如 2024-05-01
    public static String getTimeByTimestamp(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
