package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 广告点击
 */
public class AdClickEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public AdClickEvent(Object source, KeyValueMap log) {
        // Carries one ad click log; both the feedback listener and the income summary listener
        // subscribe to this type.
        super(source, log);
    }
}
