package com.ixvera.miaowtalknew.data;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat order the server returns in mobilePay/pay's data, handed to the SDK as a PayReq.
 */
public class WeiChatOrderInfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    /** "package" is a Java keyword, so the field is renamed. */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    private long timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
