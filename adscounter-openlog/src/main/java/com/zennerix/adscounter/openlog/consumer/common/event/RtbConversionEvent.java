/*
 * Passes an event source and a KeyValueMap log unchanged to OpenLogEvent and adds no fields, so
 * only its class sets it apart.
 */
package com.zennerix.adscounter.openlog.consumer.common.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

public class RtbConversionEvent extends OpenLogEvent {
    public RtbConversionEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
