/*
 * Reads the status bar height and the display size, in pixels, from the context's resources.
 */
package com.veltatix.player.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具，单位 px
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name; when the system defines none, the id is 0 and the
        // height returned is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
