/*
 * Declares the Retrofit endpoints the app calls. Each method returns an RxJava Observable that
 * issues its GET request once subscribed. Paths resolve against the base URL set in
 * RetrofitFactory, and the Gson converter parses each body into a ResponseBean wrapper, a plain
 * bean or a raw ResponseBody.
 */
package com.ixvera.miaowtalknew.repository.api;

import com.ixvera.miaowtalknew.data.AgreementBean;
import com.ixvera.miaowtalknew.data.AliPayOrderInfo;
import com.ixvera.miaowtalknew.data.PrivacyBean;
import com.ixvera.miaowtalknew.repository.domain.MouthBean;
import com.ixvera.miaowtalknew.repository.domain.ResponseBean;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * @description: API相关接口
 * <p>
 */
public interface Api {
    @GET("otherAnimal/getMouthLibrary")
    Observable<ResponseBean<List<MouthBean>>> getCatVideo(@Query("type") int type);

    @GET("mouthLibrary/getMouthLibrary")
    Observable<ResponseBean<List<MouthBean>>> getPersonVideo(@Query("type") int type);

    /**
     * With no path in the annotation, the whole target comes from the url argument, and the body
     * comes back as an unparsed ResponseBody so the caller can read its bytes.
     */
    @GET
    Observable<ResponseBody> downloadVideo(@Url() String url);

    @GET("privacyPolicy/listPrivacy")
    Observable<ResponseBean<PrivacyBean>> privacy(@Query("type") int type, @Query("languageType") int languageType);

    @GET("userAgreement/listAgreement")
    Observable<ResponseBean<AgreementBean>> agreement(@Query("type") int type, @Query("languageType") int languageType);


    @GET("mobilePay/pay")
    Observable<ResponseBean<String>> mobilePay(@Query("cid") String cid, @Query("money") String money, @Query("payType") int payType);

    /**
     * Same endpoint and query as mobilePay, but the JSON is parsed straight into AliPayOrderInfo
     * rather than into a ResponseBean wrapper.
     */
    @GET("mobilePay/pay")
    Observable<AliPayOrderInfo> mobilePay2(@Query("cid") String cid, @Query("money") String money, @Query("payType") int payType);


    @GET("mobilePay/isPay")
    Observable<ResponseBean<String>> isPay(@Query("TOKEN")String token);

    @GET("feedback/addFeedback")
    Observable<ResponseBean<String>> feedback(@Query("content") String content);
}
