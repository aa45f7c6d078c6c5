package com.zennerix.adscounter.integration.yoqu;

/**
 * Returns a plain success flag, so callers cannot tell a transport failure from a rejected report.
 */
public interface YoquIntegration {

    /**
     * 上报数据至有趣
     *
     * @param request request
     * @return 是否成功
     */
    boolean report(YoquRequest request);
}
