/*
 * Carries a Pangu click log and its source object on the event bus by handing both to
 * OpenLogEvent.
 */
package com.zennerix.adscounter.service.openlog.pangu.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 盘古点击日志
 */
public class PanguAdClickEvent extends OpenLogEvent {

    public PanguAdClickEvent(final Object source, final KeyValueMap log) {
        super(source, log);
    }
}
