/*
 * Tests whether a string is null or has zero length; a string of spaces counts as not empty.
 */
package com.ixvera.commoncore.utils;

/**
 * 字符串工具.
 */
public class StringUtils {

    /**
     * null 或空串时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
