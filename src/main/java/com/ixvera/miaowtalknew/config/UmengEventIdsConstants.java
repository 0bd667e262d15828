/*
 * Event ID strings for analytics; PAY_VIP marks a membership payment.
 */
package com.ixvera.miaowtalknew.config;

public class UmengEventIdsConstants {
    /**
     * 会员支付
     */
    public static final String PAY_VIP = "PAY_VIP";
}
