/*
 * Lazily builds one OkHttpClient with the connect and read timeouts from Common and runs each
 * request on it asynchronously. The body is read and the response closed on OkHttp's thread. Then
 * one callback method is posted to the main thread through a shared Handler, chosen by the status
 * code and by whether the body can be parsed into the callback's mType.
 */
package com.ixvera.miaowtalknew.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvera.miaowtalknew.common.Common;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends BaseOkHttpClient requests on one shared OkHttpClient and answers the callback on the
 * main thread: onSuccess with the body (the text itself for BaseCallBack<String>, else the body
 * parsed by Gson into the callback's type), onError(code, msg) for an HTTP error status or a body
 * Gson cannot parse, onFailure(call, e) when the request could not be made.
 */
public class OkHttpManager {

    /**
     * volatile keeps another thread from seeing a partly built instance under double-checked
     * locking.
     */
    private static volatile OkHttpManager instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private OkHttpManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(Common.TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .readTimeout(Common.TIMEOUT_READ, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both got past it from each creating a client.
        if (instance == null) {
            synchronized (OkHttpManager.class) {
                if (instance == null) {
                    instance = new OkHttpManager();
                }
            }
        }
        return instance;
    }

    public void request(Context context, BaseOkHttpClient okHttpClient, final BaseCallBack callBack) {
        // enqueue runs the call on OkHttp's own threads, so both callbacks below post to the main
        // thread before touching callBack.
        client.newCall(okHttpClient.buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final int code = response.code();
                final String body;
                try {
                    // string() reads the whole body into memory. A null body becomes "".
                    body = response.body() == null ? "" : response.body().string();
                } catch (final IOException e) {
                    // A read error after the status arrived is reported as onFailure, the same as
                    // a connection error.
                    onFailure(call, e);
                    return;
                } finally {
                    // The response is closed on every path, so its connection is released even
                    // when reading fails.
                    response.close();
                }
                // isSuccessful covers codes 200 to 299. For example, a 404 goes to onError(404,
                // reason) and the body read above is discarded.
                if (!response.isSuccessful()) {
                    // The HTTP reason phrase, which can be empty.
                    final String msg = response.message();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(code, msg);
                        }
                    });
                    return;
                }
                deliver(callBack, code, body);
            }
        });
    }

    /**
     * The raw BaseCallBack type makes the onSuccess call with an Object unchecked.
     */
    @SuppressWarnings("unchecked")
    private void deliver(final BaseCallBack callBack, final int code, String body) {
        final Object result;
        // A callback with no type or with String gets the raw text.
        if (callBack.mType == null || callBack.mType == String.class) {
            result = body;
        } else {
            try {
                // Gson returns null for an empty body, so onSuccess can receive null.
                result = gson.fromJson(body, callBack.mType);
            } catch (final JsonParseException e) {
                // A parse error keeps the successful status code: a 200 with malformed JSON
                // becomes onError(200, parser message).
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(code, e.getMessage());
                    }
                });
                return;
            }
        }
        // result is final, so the posted task delivers exactly what was parsed here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }
}
