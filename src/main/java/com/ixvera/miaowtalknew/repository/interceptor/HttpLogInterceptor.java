/*
 * OkHttp interceptor that writes a request line to logcat under tag HttpLog, passes the request
 * down the chain, then writes a response line with the elapsed time; the level given to setLevel
 * decides how much is written, and at NONE the chain runs with no logging or timing.
 */
package com.ixvera.miaowtalknew.repository.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs requests and answers: NONE nothing, BASIC the method, url, status and time, HEADERS the
 * headers as well.
 */
public class HttpLogInterceptor implements Interceptor {

    private static final String TAG = "HttpLog";

    public enum Level {
        NONE, BASIC, HEADERS
    }

    private volatile Level level = Level.NONE;

    public HttpLogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The volatile level is read once, so one exchange is logged at a single level even if
        // setLevel runs on another thread mid-call.
        Level current = level;
        if (current == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        if (current == Level.HEADERS) {
            Log.d(TAG, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Nanoseconds become whole milliseconds by truncation, e.g. 2,499,999 ns logs as 2ms.
        long ms = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " (" + ms + "ms)");
        if (current == Level.HEADERS) {
            Log.d(TAG, response.headers().toString());
        }
        return response;
    }
}
