/*
 * Formats a millisecond duration as mm:ss, or hh:mm:ss from one hour on, truncating partial
 * seconds and treating negatives as zero.
 */
package com.ixvera.miaowtalknew.utils;

import java.util.Locale;

/**
 * 时间显示.
 */
public class TimeUtils {

    /**
     * 毫秒时长转为 "分:秒"，满一小时时为 "时:分:秒"，如 65000 → "01:05"
     */
    public static String generateTime(long time) {
        long totalSeconds = Math.max(time, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // E.g. 3725000 ms is 3725 s, which is 1 h 2 min 5 s and gives "01:02:05".
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
