package com.ixvera.miaowtalknew.data;

/**
 * Whole mobilePay/pay answer for an Alipay order: data holds the order string for the SDK.
 */
public class AliPayOrderInfo {

    private int code;
    private String msg;
    private String data;
}
