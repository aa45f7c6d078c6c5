/*
 * Wraps a log as an OpenLog event, with the event source and log passed unchanged to the parent
 * constructor.
 */
package com.zennerix.adscounter.ocpx.openlog.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 海外点击
 */
public class OverseasClickEvent extends OpenLogEvent {

    public OverseasClickEvent(Object source, KeyValueMap log) {
        super(source, log);
    }

}
