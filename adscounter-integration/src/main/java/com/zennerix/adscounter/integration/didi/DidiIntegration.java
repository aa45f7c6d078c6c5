package com.zennerix.adscounter.integration.didi;

/**
 * 滴滴集成处理器
 */
public interface DidiIntegration {

    /**
     * 数据上报至滴滴
     */
    boolean report(DidiRequest request);

}
