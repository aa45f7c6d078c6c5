package com.zennerix.adscounter.integration.meituan;

/**
 * 上报是否成功回调
 */
public interface MeituanFeedback {

    /**
     * req必传
     *
     * @param req      必传
     * @param response 如果上报发生异常，该参数为null
     * @param url      真正请求的url地址
     * @param e        是否发生异常
     */
    void call(MeituanRequest req, MeituanResponse response, String url, Throwable e);
}
