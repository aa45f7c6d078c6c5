/*
 * Marks an ad show log as its own OpenLogEvent type, so listeners can subscribe to shows alone.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 描述: 广告展示事件
 */
public class PanguAdShowEvent extends OpenLogEvent {
    public PanguAdShowEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
