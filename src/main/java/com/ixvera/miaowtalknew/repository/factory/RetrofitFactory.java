/*
 * Builds and holds a single Retrofit instance configured with the host URL, Gson parsing, RxJava2
 * call adapters and an OkHttp client, and hands out service proxies from it through create.
 */
package com.ixvera.miaowtalknew.repository.factory;

import android.app.Activity;

import com.ixvera.miaowtalknew.common.Common;
import com.ixvera.miaowtalknew.repository.interceptor.HeadInterceptor;
import com.ixvera.miaowtalknew.repository.interceptor.HttpLogInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    private Retrofit retrofit;
    /**
     * Volatile so that the double-checked lazy init in getInstance publishes a fully built factory
     * to other threads.
     */
    private static volatile RetrofitFactory instance;

    private RetrofitFactory(Activity context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(Common.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(initClient(context))
                .build();
    }

    private OkHttpClient initClient(Activity context) {
        // Application interceptors run in the order they are added, so the header interceptor,
        // which holds the first caller's Activity, sees each request before the logger; both
        // timeouts are counted in seconds.
        return new OkHttpClient.Builder()
                .addInterceptor(new HeadInterceptor(context))
                .addInterceptor(initLogInterceptor())
                .connectTimeout(Common.TIMEOUT_CONNECT, TimeUnit.SECONDS)
                .readTimeout(Common.TIMEOUT_READ, TimeUnit.SECONDS)
                .build();
    }

    private Interceptor initLogInterceptor() {
        HttpLogInterceptor logInterceptor = new HttpLogInterceptor();
        logInterceptor.setLevel(HttpLogInterceptor.Level.NONE);
        return logInterceptor;
    }


    /**
     * Only the first call constructs the factory; later calls return it and ignore their context
     * argument.
     */
    public static RetrofitFactory getInstance(Activity context) {
        if (instance == null) {
            synchronized (RetrofitFactory.class) {
                if (instance == null) {
                    instance = new RetrofitFactory(context);
                }
            }
        }

        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
