/*
 * Formats a microsecond duration as minutes:seconds.tenths, truncating anything below a tenth and
 * treating negatives as zero.
 */
package com.ixvera.miaowtalknew.utils;

import java.util.Locale;

/**
 * 时长格式化.
 */
public class TimeFormatUtil {

    /**
     * 微秒时长转为 "分:秒.十分之一秒"，如 65300000 → "01:05.3"
     */
    public static String formatUsToString1(long us) {
        long tenths = Math.max(us, 0) / 100000;
        long seconds = tenths / 10;
        return String.format(Locale.US, "%02d:%02d.%d", seconds / 60, seconds % 60, tenths % 10);
    }
}
