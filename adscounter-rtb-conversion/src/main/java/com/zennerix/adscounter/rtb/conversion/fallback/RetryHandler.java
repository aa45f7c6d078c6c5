package com.zennerix.adscounter.rtb.conversion.fallback;

import com.zennerix.adscounter.rtb.common.Rtb;

/**
 * 重试处理器接口
 *
 */
@Deprecated
public interface RetryHandler {

    /**
     * 获取媒体
     *
     * @return com.zennerix.adscounter.rtb.common.Rtb 媒体
     */
    Rtb getRtb();

    /**
     * 重试
     */
    void retry();
}
