/*
 * Carries one click-tracker KeyValueMap log and its source through the event bus to the per-media
 * listeners.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * RTB点击意向事件
 *
 */
public class RtbClickTrackerEvent extends OpenLogEvent {

    public RtbClickTrackerEvent(Object source, KeyValueMap log) {
        super(source, log);
    }

}
