/*
 * Carries the log of an overseas feedback request onto the event bus with no ocpxVersion filter.
 */
package com.zennerix.adscounter.ocpx.openlog.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

public class OverseasFeedbackEvent extends OpenLogEvent {

    public OverseasFeedbackEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
