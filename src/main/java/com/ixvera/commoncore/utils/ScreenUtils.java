/*
 * Reads the screen size and the system bar heights from the context's resources, and hides the
 * soft keyboard for an edit text. dip2px delegates to DensityUtil, so both classes round dp values
 * the same way.
 */
package com.ixvera.commoncore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 屏幕尺寸、系统栏高度与软键盘.
 */
public class ScreenUtils {

    /**
     * 关闭软键盘
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // The keyboard is found through the edit text's window token, and flag 0 hides it with
            // no restriction.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px，不含系统栏）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        // The status bar height is looked up by its platform resource name rather than measured
        // from a window.
        return getSystemDimen(context, "status_bar_height");
    }

    /**
     * 导航栏高度（px），取不到时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources res = context.getResources();
        // The dimension is looked up by name among the platform's own "android" resources.
        // getIdentifier returns 0 when no such resource exists, which is why 0 stands for not
        // found.
        int id = res.getIdentifier(name, "dimen", "android");
        // getDimensionPixelSize converts the dimension to whole pixels for the current density.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
