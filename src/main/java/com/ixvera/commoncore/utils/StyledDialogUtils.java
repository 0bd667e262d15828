/*
 * Holds at most one non-cancelable progress dialog for the whole process. loading dismisses any
 * earlier dialog before showing a new one. dismissLoading clears the reference, so each later call
 * starts fresh.
 */
package com.ixvera.commoncore.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载框：同一时间只显示一个.
 */
public class StyledDialogUtils {

    private static final StyledDialogUtils INSTANCE = new StyledDialogUtils();

    private ProgressDialog loadingDialog;

    private StyledDialogUtils() {
    }

    public static StyledDialogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 显示加载框（替换之前未关闭的）
     */
    public void loading(Context context) {
        // Nothing is shown over a finishing activity. A context that is not an activity skips this
        // check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Loading...");
        // Back presses don't close the dialog, so it stays open until dismissLoading is called.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属界面已销毁
            }
            // The reference is cleared even when dismiss threw, so a dialog from a destroyed
            // screen is never touched again.
            loadingDialog = null;
        }
    }
}
