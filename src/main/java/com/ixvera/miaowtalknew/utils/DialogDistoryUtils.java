/*
 * Closes a ProgressDialog only when it exists and is showing, so null or hidden dialogs are
 * skipped.
 */
package com.ixvera.miaowtalknew.utils;

import android.app.ProgressDialog;

/**
 * 进度框关闭.
 */
public class DialogDistoryUtils {

    /**
     * 进度框正在显示时关闭它
     */
    public static void hideProgress(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
