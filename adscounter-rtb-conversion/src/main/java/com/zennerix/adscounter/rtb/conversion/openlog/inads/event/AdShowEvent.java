package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 广告展示
 */
public class AdShowEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public AdShowEvent(Object source, KeyValueMap log) {
        // Carries one ad show log; the source and the log map are stored unchanged by the parent
        // event type.
        super(source, log);
    }
}
