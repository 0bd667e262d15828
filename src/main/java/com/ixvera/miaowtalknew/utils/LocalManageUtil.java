/*
 * Stores the chosen language index in the private preferences file language_setting and maps it to
 * a display name or a Locale; every reader goes through getSelectLanguageIndex, so any stored
 * value other than 1, including none saved yet, reads as Chinese.
 */
package com.ixvera.miaowtalknew.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvera.miaowtalknew.R;

import java.util.Locale;

/**
 * 应用语言设置：0 中文（默认），1 English.
 */
public class LocalManageUtil {

    private static final String SP_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    /**
     * 保存选择的语言序号（与语言列表顺序一致）
     */
    public static void saveSelectLanguage(Context context, int select) {
        // apply writes to disk in the background; the in-memory preferences already hold the new
        // value for the next read.
        getSp(context).edit().putInt(KEY_LANGUAGE, select).apply();
    }

    /**
     * 选择的语言序号，未选择时为 0（中文）
     */
    public static int getSelectLanguageIndex(Context context) {
        int select = getSp(context).getInt(KEY_LANGUAGE, 0);
        // Clamps to the two known choices, e.g. a stored 5 or -1 gives 0.
        return select == 1 ? 1 : 0;
    }

    /**
     * 选择的语言名称
     */
    public static String getSelectLanguage(Context context) {
        return context.getString(getSelectLanguageIndex(context) == 1 ? R.string.language_en : R.string.language_cn);
    }

    /**
     * 选择的语言对应的 Locale，供 MultiLanguage 使用
     */
    public static Locale getSetLanguageLocale(Context context) {
        return getSelectLanguageIndex(context) == 1 ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
