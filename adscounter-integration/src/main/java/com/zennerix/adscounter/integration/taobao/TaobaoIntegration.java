/*
 * Declares one call that reports a TaobaoRequest and returns whether it succeeded.
 */
package com.zennerix.adscounter.integration.taobao;

public interface TaobaoIntegration {

    boolean report(TaobaoRequest request);
}
