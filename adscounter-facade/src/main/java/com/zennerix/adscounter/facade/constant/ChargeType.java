/*
 * Holds the string codes for billing by impression or by click.
 */
package com.zennerix.adscounter.facade.constant;

public interface ChargeType {

    /**
     * 广告计费方式：按展现计费
     */
    String CPM = "1";
    /**
     * 广告计费方式：按点击计费
     */
    String CPC = "2";
}
