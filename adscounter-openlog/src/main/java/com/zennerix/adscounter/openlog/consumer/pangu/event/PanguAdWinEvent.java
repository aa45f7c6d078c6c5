/*
 * Marks an ad win log as its own OpenLogEvent type, carrying its source and KeyValueMap log
 * unchanged.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 描述: 广告胜出事件
 */
public class PanguAdWinEvent extends OpenLogEvent {
    public PanguAdWinEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
