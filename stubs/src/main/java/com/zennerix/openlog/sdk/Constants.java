/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk;

public final class Constants {
    private Constants() {
    }

    /**
     * The ADX a pangu log came from.
     */
    public enum Adx {
        UNKNOWN(0);

        private final int code;

        Adx(int code) {
            this.code = code;
        }

        /**
         * @return the ADX of the code, UNKNOWN when there is none
         */
        public static Adx of(int code) {
            for (Adx adx : values()) {
                if (adx.code == code) {
                    return adx;
                }
            }
            return UNKNOWN;
        }
    }
}
