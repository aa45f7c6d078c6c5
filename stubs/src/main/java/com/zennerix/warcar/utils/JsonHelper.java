/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

import com.alibaba.fastjson.JSON;

public final class JsonHelper {
    private JsonHelper() {
    }

    public static String convert(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T convert(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static byte[] convert2bytes(Object value) {
        return JSON.toJSONBytes(value);
    }
}
