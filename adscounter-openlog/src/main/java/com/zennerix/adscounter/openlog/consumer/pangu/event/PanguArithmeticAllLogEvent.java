/*
 * Marks a full algorithm log as its own OpenLogEvent type, so a listener can store its algoentity.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 描述: 算法全量日志事件
 */
public class PanguArithmeticAllLogEvent extends OpenLogEvent {
    public PanguArithmeticAllLogEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
