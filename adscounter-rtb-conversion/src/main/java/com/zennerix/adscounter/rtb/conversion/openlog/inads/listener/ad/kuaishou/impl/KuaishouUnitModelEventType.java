/*
 * Maps each report kind to the numeric event type code that goes into the report request.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl;

public enum KuaishouUnitModelEventType {

    SHOW(16L),
    CLICK(22L),
    FORM(9L),
    PAY(3L),
    REFUND(121L);


    private final Long type;


    public Long getType() {
        return type;
    }


    KuaishouUnitModelEventType(final Long type) {
        this.type = type;
    }
}
