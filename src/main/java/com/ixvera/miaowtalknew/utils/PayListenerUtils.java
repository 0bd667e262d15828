package com.ixvera.miaowtalknew.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a WeChat payment result from WXPayEntryActivity to every registered listener.
 */
public class PayListenerUtils {

    private static volatile PayListenerUtils instance;

    private final List<PayResultListener> listeners = new ArrayList<>();

    private PayListenerUtils() {
    }

    public static PayListenerUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (PayListenerUtils.class) {
                if (instance == null) {
                    instance = new PayListenerUtils();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(PayResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addSuccess() {
        for (PayResultListener listener : snapshot()) {
            listener.onPaySuccess();
        }
    }

    public void addError() {
        for (PayResultListener listener : snapshot()) {
            listener.onPayError();
        }
    }

    public void addCancel() {
        for (PayResultListener listener : snapshot()) {
            listener.onPayCancel();
        }
    }

    private synchronized List<PayResultListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
