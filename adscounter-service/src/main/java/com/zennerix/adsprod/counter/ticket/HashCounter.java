package com.zennerix.adsprod.counter.ticket;

import com.zennerix.adsprod.facade.ticket.CounterRequest;

/**
 * 关注某个对象数量的计数器，允许数据源是hash
 */
public interface HashCounter {
    <T extends CounterRequest> String getField(T request);
}
