/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Builds a Redis key from its parts, joined with ':'.
 */
public final class KeyBuilder {
    private KeyBuilder() {
    }

    public static String build(Object... parts) {
        return Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(":"));
    }
}
