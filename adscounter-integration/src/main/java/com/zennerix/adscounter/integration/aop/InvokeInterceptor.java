/*
 * Callback contract that the aspect runs after an RtbConversion call returns, given the
 * conversion, its request argument and its response.
 */
package com.zennerix.adscounter.integration.aop;

import com.zennerix.adscounter.integration.RtbConversion;
import com.zennerix.adscounter.integration.RtbConversionRequest;
import com.zennerix.adscounter.integration.RtbConversionResponse;

public interface InvokeInterceptor {

    /**
     * 动作拦截
     */
    void intercept(RtbConversion conversion, RtbConversionRequest request, RtbConversionResponse response);

}
