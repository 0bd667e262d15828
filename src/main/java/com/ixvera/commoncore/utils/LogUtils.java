/*
 * Writes error-level log lines and replaces a null message with the text "null".
 */
package com.ixvera.commoncore.utils;

import android.util.Log;

/**
 * 日志输出.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
