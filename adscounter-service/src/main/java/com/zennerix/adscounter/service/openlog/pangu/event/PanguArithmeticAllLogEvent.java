/*
 * Carries a log sent by the algorithm system, with its source, on the event bus through
 * OpenLogEvent.
 */
package com.zennerix.adscounter.service.openlog.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 算法系统传过来的日志
 */
public class PanguArithmeticAllLogEvent extends OpenLogEvent {

    public PanguArithmeticAllLogEvent(final Object source, final KeyValueMap log) {
        super(source, log);
    }

}
