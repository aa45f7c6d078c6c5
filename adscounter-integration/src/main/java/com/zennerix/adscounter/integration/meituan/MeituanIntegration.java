package com.zennerix.adscounter.integration.meituan;

/**
 * 美团上报接口
 */
public interface MeituanIntegration {

    /**
     * 上报
     *
     * @param req
     * @return
     */
    boolean report(MeituanRequest req);

    /**
     * 上报
     *
     * @param req
     * @return
     */
    boolean report(MeituanRequest req, MeituanFeedback feedback);
}
