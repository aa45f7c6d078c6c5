/*
 * Passes an event source and a KeyValueMap log unchanged to OpenLogEvent and adds no fields of its
 * own, so only its class distinguishes it.
 */
package com.zennerix.adscounter.openlog.consumer.common.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

public class OceanengineClickMonitorEvent extends OpenLogEvent {
    public OceanengineClickMonitorEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
