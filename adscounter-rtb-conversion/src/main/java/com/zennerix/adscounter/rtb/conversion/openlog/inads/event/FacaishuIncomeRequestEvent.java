package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

public class FacaishuIncomeRequestEvent extends OpenLogEvent {
    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public FacaishuIncomeRequestEvent(Object source, KeyValueMap log) {
        // Carries one income request log under this name; the parent event type stores the source
        // and log unchanged.
        super(source, log);
    }
}
