package com.zennerix.adscounter.rtb.common.utils;

/**
 * 连接池 HttpClient：integration 的 HttpClientUtils，同一实现
 */
public final class HttpClientUtils extends com.zennerix.adscounter.integration.utils.HttpClientUtils {
    /**
     * Not to be instantiated; it only re-exports the parent's static members under this package.
     */
    private HttpClientUtils() {
    }
}
