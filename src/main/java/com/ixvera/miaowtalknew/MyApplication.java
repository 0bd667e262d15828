/*
 * On start, creates the SharedPreferences-backed user store in mPreferenceProvider and registers a
 * locale callback with MultiLanguage. It also offers a static helper that starts an activity from
 * any context. PreferenceProvider keeps the token, uid, mobile number and agreement flag in the
 * private "user_info" file. getInstance and mPreferenceProvider stay null until onCreate has run.
 */
package com.ixvera.miaowtalknew;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.github.jokar.multilanguages.library.MultiLanguage;
import com.ixvera.miaowtalknew.utils.LocalManageUtil;

import java.util.Locale;

/**
 * 应用入口：初始化用户信息存储与多语言.
 */
public class MyApplication extends Application {

    /**
     * 登录用户信息（token、用户 id、手机号）与条款同意，onCreate 中创建
     */
    public static PreferenceProvider mPreferenceProvider;

    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is assigned before the preference store and language setup run.
        sInstance = this;
        mPreferenceProvider = new PreferenceProvider(this);
        MultiLanguage.init(new MultiLanguage.LanguageLocalListener() {
            @Override
            public Locale getSetLanguageLocale(Context context) {
                // The locale is taken from LocalManageUtil each time the listener is asked, with
                // the context MultiLanguage passes in.
                return LocalManageUtil.getSetLanguageLocale(context);
            }
        });
    }

    /**
     * 应用实例（供没有 Context 参数的工具类使用）
     */
    public static MyApplication getInstance() {
        return sInstance;
    }

    /**
     * 打开界面，bundle 作为 Intent 的 extras
     */
    public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK. An activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 用户信息，保存在 SharedPreferences
     */
    public static class PreferenceProvider {
        private static final String KEY_TOKEN = "token";
        private static final String KEY_UID = "uid";
        private static final String KEY_MOBILE = "mobile";
        /** 用户已同意隐私政策与用户协议；退出登录不清除 */
        private static final String KEY_AGREED = "agreed";

        /**
         * One SharedPreferences file that all getters and setters read and write.
         */
        private final SharedPreferences sp;

        PreferenceProvider(Context context) {
            // MODE_PRIVATE limits the file to this app.
            sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        }

        public String getToken() {
            // The getters return "" when nothing is stored, so callers test for empty rather than
            // null.
            return sp.getString(KEY_TOKEN, "");
        }

        public void setToken(String token) {
            // apply updates the in-memory values at once and writes the file in the background, so
            // a getToken right after already sees the new token.
            sp.edit().putString(KEY_TOKEN, token).apply();
        }

        public void setUId(String uid) {
            sp.edit().putString(KEY_UID, uid).apply();
        }

        public String getMobile() {
            return sp.getString(KEY_MOBILE, "");
        }

        public void setMobile(String mobile) {
            sp.edit().putString(KEY_MOBILE, mobile).apply();
        }

        public boolean isAgreed() {
            // Reads false until setAgreed(true) has been stored, so a fresh install counts as not
            // agreed.
            return sp.getBoolean(KEY_AGREED, false);
        }

        public void setAgreed(boolean agreed) {
            sp.edit().putBoolean(KEY_AGREED, agreed).apply();
        }
    }
}
