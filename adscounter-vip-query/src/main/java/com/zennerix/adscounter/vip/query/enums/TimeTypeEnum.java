/*
 * Lists three order time kinds, each tied to a lowercase string code read through getValue.
 */
package com.zennerix.adscounter.vip.query.enums;

public enum  TimeTypeEnum {
    /**
     * 付款时间
     */
    TRADE("trade"),

    /**
     * 领取时间
     */
    RECEIVE("receive"),

    /**
     * 结算时间
     */
    SETTLE("settle");

    private String value;

    public String getValue() {
        return value;
    }

    TimeTypeEnum(String value) {
        this.value = value;
    }
}
