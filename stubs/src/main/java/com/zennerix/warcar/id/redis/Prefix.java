/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.id.redis;

import java.util.Arrays;

/**
 * Prefixes of the id segments, one a segment index.
 */
public final class Prefix {
    private Prefix() {
    }

    public static final String[] VALUES = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".split("");

    public static int getMaxLen() {
        return Arrays.stream(VALUES).mapToInt(String::length).max().orElse(0);
    }
}
