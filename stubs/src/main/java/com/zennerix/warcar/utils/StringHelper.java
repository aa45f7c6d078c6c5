/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 conversions between text and bytes.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static String convert(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] convert(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
