/*
 * Base RxJava observer that forwards each emitted item to success and turns errors into a message
 * logged under the app name. Timeout, connection and unknown-host failures are reported through
 * timeOut, while JSON parse errors and other failures are reported through error with that text.
 */
package com.ixvera.miaowtalknew.repository.observer;

import android.util.Log;

import com.ixvera.miaowtalknew.common.Common;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

public abstract class RxBaseObserver<T> implements Observer<T> {
    /**
     * Holds the message built by the latest onError; it starts empty and each failure overwrites
     * it.
     */
    private String error = "";

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        success(t);
    }

    @Override
    public void onError(Throwable e) {
        // Refused connections and unresolved hosts are grouped with timeouts, so timeOut covers
        // them too.
        if (e instanceof TimeoutException
                || e instanceof SocketTimeoutException
                || e instanceof ConnectException
                || e instanceof UnknownHostException) {
            error = "网络请求超时";

            timeOut();

        } else if (e instanceof JsonSyntaxException) {

            error = "Json 解析出错出错" + e.getMessage();
            error(error);
        } else if (e instanceof HttpException) {
            retrofit2.Response<?> response = ((HttpException) e).response();
            if (response.code() == -201) {
                error = "Token 过期";
            } else {
                error = e.getMessage();
                error(error);
            }

        } else {
            // String.valueOf turns a null message into the text "null" instead of failing.
            error = String.valueOf(e.getMessage());
            error(error);
        }

        Log.i(Common.APP_NAME, error);

    }

    @Override
    public void onComplete() {

    }

    protected abstract void error(String error);

    protected abstract void success(T t);

    protected abstract void timeOut();
}
