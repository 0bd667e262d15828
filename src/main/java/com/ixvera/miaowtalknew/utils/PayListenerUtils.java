package com.ixvera.miaowtalknew.utils;

import android.content.Context;

/**
 * Hands a WeChat payment result from WXPayEntryActivity to the pay screen that asked for it: the
 * listener added last (each PayActivity adds its own when it opens).
 */
public class PayListenerUtils {

    private static final PayListenerUtils instance = new PayListenerUtils();

    private PayResultListener listener;

    private PayListenerUtils() {
    }

    public static PayListenerUtils getInstance(Context context) {
        return instance;
    }

    public void addListener(PayResultListener listener) {
        this.listener = listener;
    }

    public void notifySuccess() {
        if (listener != null) {
            listener.onPaySuccess();
        }
    }

    public void notifyError() {
        if (listener != null) {
            listener.onPayError();
        }
    }

    public void notifyCancel() {
        if (listener != null) {
            listener.onPayCancel();
        }
    }
}
