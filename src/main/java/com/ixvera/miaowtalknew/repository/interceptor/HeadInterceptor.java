package com.ixvera.miaowtalknew.repository.interceptor;

import android.app.Activity;

import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored login token as header TOKEN, as BaseOkHttpClient does; without a token the
 * request goes out unchanged.
 */
public class HeadInterceptor implements Interceptor {

    /**
     * The token is read from MyApplication's preferences, so the activity is not kept.
     */
    public HeadInterceptor(Activity activity) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = MyApplication.mPreferenceProvider.getToken();
        if (!StringUtils.isEmpty(token)) {
            request = request.newBuilder().header("TOKEN", token).build();
        }
        return chain.proceed(request);
    }
}
