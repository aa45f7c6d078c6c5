package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

public class IndexShowEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public IndexShowEvent(Object source, KeyValueMap log) {
        // Carries one index show log; the source and the log map are stored unchanged by the
        // parent event type.
        super(source, log);
    }
}
