/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

import java.util.UUID;

public final class UUIDHelper {
    private UUIDHelper() {
    }

    /**
     * @return a random UUID without its dashes
     */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
