/*
 * Carries the log of an OCPX conversion feedback message from OpenLog onto the event bus as a
 * ConversionFeedbackEvent.
 */
package com.zennerix.adscounter.ocpx.openlog.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 转化反馈
 */
public class ConversionFeedbackEvent extends OpenLogEvent {

    public ConversionFeedbackEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
