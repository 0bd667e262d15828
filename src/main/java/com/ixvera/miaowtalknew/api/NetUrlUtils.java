/*
 * Builds the server endpoint URLs from one base address and resolves image paths against that
 * base. The base URL comes from a system property, with a built-in default.
 */
package com.ixvera.miaowtalknew.api;

import android.text.TextUtils;

public class NetUrlUtils {

    /**
     * Every endpoint string below is concatenated once when the class is initialised, so assigning
     * BASEURL later leaves them unchanged.
     */
    public static String BASEURL = System.getProperty("miaowtalk.server", "https://backend.example") + "/maozui-boot/api/";


    public static String REGISTER = BASEURL + "v1/user/register";
    public static String MOBILEPAY_PAY = BASEURL + "v1/mobilePay/pay";
    public static String SMS_ALI_SEND = BASEURL + "v1/sms/aliSend";
    public static String USE_LOGIN = BASEURL + "v1/user/login";//账号密码登录
    public static String USER_MOBILE_LOGIN = BASEURL + "v1/user/mobileLogin";//手机号登录
    public static String USER_FORGET_PWD = BASEURL + "v1/user/forgetPwd";//忘记密码
    public static String USER_RESET_PWD = BASEURL + "v1/user/resetPwd";//设置新密码

    public static String RULE = "file:////android_asset/PrivacyAgreement.html";
    public static String USER_RULE = "file:////android_asset/UserAgreement.html";

    /**
     * Null or empty input gives "". Anything starting with "http", which includes https, is
     * returned unchanged. Other values are appended to BASEURL, so "img/a.png" becomes BASEURL +
     * "img/a.png" with no slash added.
     */
    public static String createPhotoUrl(String url){
        if (TextUtils.isEmpty(url)){
            return "";
        }
        if (url.startsWith("http")){
            return url;
        }
        return BASEURL + url;
    }
}
