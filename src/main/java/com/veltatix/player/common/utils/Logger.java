/*
 * Passes error messages straight to android.util.Log at error level.
 */
package com.veltatix.player.common.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
