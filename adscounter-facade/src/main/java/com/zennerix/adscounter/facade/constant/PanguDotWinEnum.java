/*
 * Used by PanguAdxEnum to record which events each exchange reports.
 */
package com.zennerix.adscounter.facade.constant;

public enum PanguDotWinEnum {
    /**
     * 0=无，1=曝光，2=点击，3=曝光、点击
     */
    NONE, VIEW, CLICK, MULTIPLE_MODELS
}
