/*
 * Point types, each paired with a fixed three-letter code that getCode returns.
 */
package com.zennerix.adscounter.model;

public enum DotTypeEnum {
    PANGU_ACTIVITY("act"),
    PANGU_DIRECT("drt"),
    INTERACTIVE_ADS("ads");

    private final String code;

    DotTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
