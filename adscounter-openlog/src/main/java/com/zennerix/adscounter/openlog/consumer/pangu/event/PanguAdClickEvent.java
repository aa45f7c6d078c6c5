/*
 * Marks an ad click log as its own OpenLogEvent type, so listeners can subscribe to clicks alone.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 描述: 广告点击事件
 */
public class PanguAdClickEvent extends OpenLogEvent {
    public PanguAdClickEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
