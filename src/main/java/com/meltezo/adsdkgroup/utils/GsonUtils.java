/*
 * Shares one default Gson instance for all JSON parsing in the SDK.
 */
package com.meltezo.adsdkgroup.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
