/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

public final class TypeHelper {
    private TypeHelper() {
    }

    /**
     * @return the number's int value, a String parsed, 0 for null
     */
    public static int castToInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString().trim());
    }

    public static String castToString(Object value) {
        return value == null ? null : value.toString();
    }
}
