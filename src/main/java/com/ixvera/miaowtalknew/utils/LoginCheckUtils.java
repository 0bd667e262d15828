/*
 * Treats the user as logged in exactly when the application's preference provider holds a
 * non-empty token; the context argument is not read.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;

import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.MyApplication;

/**
 * 登录状态判断.
 */
public class LoginCheckUtils {

    /**
     * 已保存非空 token 即为已登录
     */
    public static boolean checkUserIsLogin(Context context) {
        return !StringUtils.isEmpty(MyApplication.mPreferenceProvider.getToken());
    }
}
