/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.consts;

/**
 * Log types (mt) of the INADS production.
 */
public final class Inads {
    private Inads() {
    }

    public enum Mt {
        ActivityPageShow("3"),
        ActivityAttend("4"),
        AdRequest("5"),
        AdShow("6"),
        AdClick("7"),
        AdConversion("8"),
        IndexShow("9"),
        AdExtendConversion("10"),
        FacaishuIncomeRequest("11"),
        RtbCpaSummary("12");

        private final String original;

        Mt(String original) {
            this.original = original;
        }

        public String original() {
            return original;
        }

        /**
         * @return the log type of the code, null when there is none
         */
        public static Mt of(String mt) {
            for (Mt value : values()) {
                if (value.original.equals(mt)) {
                    return value;
                }
            }
            return null;
        }
    }
}
