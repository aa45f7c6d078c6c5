/*
 * Carries the log of an OCPX click-tracker message onto the event bus, where
 * OcpxOpenLogEventBusBean registers it.
 */
package com.zennerix.adscounter.ocpx.openlog.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 媒体点击监测
 */
public class MediaClickMonitorEvent extends OpenLogEvent {
    public MediaClickMonitorEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
