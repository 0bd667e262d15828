/*
 * Checks whether a string is a mainland phone number and masks the middle four digits of a phone
 * number for display.
 */
package com.ixvera.commoncore.utils;

/**
 * 输入校验.
 */
public class InputCheckUtil {

    /**
     * 是否为 11 位、以 1 开头的大陆手机号
     */
    public static boolean checkPhoneNum(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 隐藏手机号中间四位，如 138****5678；不足 11 位时原样返回
     */
    public static String hidePhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7 on: "13812345678" becomes
        // "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
