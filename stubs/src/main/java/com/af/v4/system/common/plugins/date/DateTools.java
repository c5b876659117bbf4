package com.af.v4.system.common.plugins.date;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 替身（stubs/）：代替平台共享库的日期工具，只含支付模块调用的方法。
 */
public final class DateTools {
    private static final DateTimeFormatter STANDARD = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private DateTools() {
    }

    /**
     * 当前时间，按给定格式
     */
    public static String getNow(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getNow2() {
        return LocalDateTime.now().format(STANDARD);
    }

    /**
     * 当前时间的秒数（自 1970-01-01 起）
     */
    public static String getCurrentTimeSecondsString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(String dateTime) {
        return LocalDateTime.parse(dateTime, COMPACT).format(STANDARD);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为给定格式
     */
    public static String format(String date, String pattern) {
        return LocalDateTime.parse(date, STANDARD).format(DateTimeFormatter.ofPattern(pattern));
    }
}
