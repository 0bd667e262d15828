package com.ixvera.commoncore.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON 解析.
 */
public class JSONUtils {

    /**
     * 取 json 对象中 key 的值的文本：对象或数组给出其 JSON 文本；
     * key 不存在、值为 null 或 json 无法解析时返回 ""
     */
    public static String getNoteJson(String json, String key) {
        if (StringUtils.isEmpty(json) || key == null) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.isNull(key)) {
                return "";
            }
            return object.get(key).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * json 字符串转对象（Gson）
     */
    public static <T> T jsonString2Bean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
