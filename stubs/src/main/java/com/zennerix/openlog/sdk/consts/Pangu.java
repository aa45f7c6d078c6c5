/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.consts;

/**
 * Log types (mt) of the PANGU production.
 */
public final class Pangu {
    private Pangu() {
    }

    public enum Mt {
        Win("1"),
        AdShow("4"),
        AdClick("5"),
        ArithmeticAllLog("99");

        private final String original;

        Mt(String original) {
            this.original = original;
        }

        public String original() {
            return original;
        }
    }
}
