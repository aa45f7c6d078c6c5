/*
 * Contract for a conversion handler, where each implementation reports its Type and turns a
 * request into a response.
 */
package com.zennerix.adscounter.integration;

@Deprecated
public interface RtbConversion {

    Type getType();

    RtbConversionResponse doConvert(RtbConversionRequest request);


    /**
     * Targets a handler can report through getType.
     */
    enum Type {
        Kuaishou,
        Lagesi,
        OceanEngine,
        Himalayan,
        Zhuanfuqi,
        Wyyd,
        ZFBSHENGHUOHAO,
        UC,
        JIGUANG,
        QTT
    }
}
