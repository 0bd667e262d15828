/*
 * Resolves a string resource id through the given context; an unknown id throws
 * Resources.NotFoundException.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;

/**
 * 资源取值.
 */
public class ValuesUtils {

    /**
     * 字符串资源（按 context 的语言）
     */
    public static String getStringValues(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
