/*
 * Shows short toasts for a text or a string resource. It does nothing for a null context or, for
 * text, for a null or empty message.
 */
package com.ixvera.commoncore.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时 Toast 提示.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context == null || StringUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The resource id is handed straight to Toast, which looks up the string.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
