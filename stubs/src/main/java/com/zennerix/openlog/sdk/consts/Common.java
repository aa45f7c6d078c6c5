/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.consts;

/**
 * Log types (mt) of the COMMON production.
 */
public final class Common {
    private Common() {
    }

    public enum Mt {
        oCpxClickTrackerForCommon("1"),
        oCpxFeedbackForCommon("2"),
        ClickTrackerForRtb("3"),
        OverseasClick("4"),
        OverseasConversion("5"),
        OverseasFeedbackRequest("6"),
        YoukuActivity("7");

        private final String original;

        Mt(String original) {
            this.original = original;
        }

        public String original() {
            return original;
        }
    }
}
