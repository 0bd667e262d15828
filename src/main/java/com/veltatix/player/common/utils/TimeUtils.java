package com.veltatix.player.common.utils;

import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * Microseconds as "mm:ss", or "h:mm:ss" from one hour on, rounded to the nearest second.
     * Example: 65,400,000 µs gives "01:05".
     */
    public static String formatTimeStrWithUs(long us) {
        long totalSeconds = Math.max(0, (us + 500000) / 1000000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
