/*
 * Wraps one shared Gson instance for JSON conversion, turning empty input and any Gson exception
 * into a null result instead of a throw.
 */
package com.tortaren.sdk.appcompat.utils;

import com.google.gson.Gson;

/**
 * 字符串与JSON工具（Gson）
 */
public class AppCompatStringUtil {

    /**
     * One Gson serves both methods; Gson instances are thread-safe, so sharing it across threads
     * needs no locking.
     */
    private static final Gson GSON = new Gson();

    public static boolean isStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * JSON转对象；输入为空或不是合法JSON时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (isStringEmpty(json) || clazz == null) {
            return null;
        }
        try {
            // Malformed JSON or a type mismatch throws inside Gson and is mapped to null,
            // indistinguishable from empty input.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 对象转JSON；null得到"null"，无法转换时返回null
     */
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (Exception e) {
            return null;
        }
    }
}
