package com.zennerix.adscounter.model.constant;

public final class Constants {
    private Constants() {
    }

    /**
     * 点击日志的 trackType：toString 即日志中的值
     */
    public enum TrackType {
        /**
         * 曝光
         */
        EXPOSURE("1");

        private final String code;

        TrackType(String code) {
            this.code = code;
        }

        /**
         * Logging and string concatenation therefore write the code "1", not the constant name
         * EXPOSURE.
         */
        @Override
        public String toString() {
            return code;
        }
    }
}
