/*
 * Thin pass-through over the Retrofit Api: it builds the proxy once in its constructor, and each
 * method forwards its arguments unchanged and returns the Observable as is. No request runs and no
 * thread is chosen here, so callers subscribe and pick schedulers themselves.
 */
package com.ixvera.miaowtalknew.repository.dao;

import android.app.Activity;

import com.ixvera.miaowtalknew.data.AgreementBean;
import com.ixvera.miaowtalknew.data.AliPayOrderInfo;
import com.ixvera.miaowtalknew.data.PrivacyBean;
import com.ixvera.miaowtalknew.repository.api.Api;
import com.ixvera.miaowtalknew.repository.domain.MouthBean;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;
import com.ixvera.miaowtalknew.repository.factory.RetrofitFactory;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

public class Repository {
    private Api api;

    /**
     * Goes through the RetrofitFactory singleton, so only the Activity passed by the first caller
     * in the process shapes the HTTP client; the activity given here is ignored once the factory
     * exists.
     */
    public Repository(Activity activity) {
        RetrofitFactory retrofitFactory = RetrofitFactory.getInstance(activity);
        api = retrofitFactory.create(Api.class);
    }

    public Observable<ResponseBean<List<MouthBean>>> getCatVideo(int type) {
        return api.getCatVideo(type);
    }

    public Observable<ResponseBean<List<MouthBean>>> getPersonVideo(int type) {
        return api.getPersonVideo(type);
    }


    public Observable<ResponseBody> downloadVideo(String url) {
        return api.downloadVideo(url);
    }


    public Observable<ResponseBean<PrivacyBean>> privacy(int type, int languageType) {
        return api.privacy(type, languageType);
    }

    public Observable<ResponseBean<AgreementBean>> agreement(int type, int languageType) {
        return api.agreement(type, languageType);
    }


    public Observable<ResponseBean<String>> mobilePay(String cid, String money, int payType) {
        return api.mobilePay(cid, money, payType);
    }


    /**
     * Hits the same pay endpoint as mobilePay and differs only in how the body is parsed.
     */
    public Observable<AliPayOrderInfo> mobilePay2(String cid, String money, int payType) {
        return api.mobilePay2(cid, money, payType);
    }

    public Observable<ResponseBean<String>> isPay(String token) {
        return api.isPay(token);
    }

    public Observable<ResponseBean<String>> feedback(String content) {
        return api.feedback(content);
    }
}
