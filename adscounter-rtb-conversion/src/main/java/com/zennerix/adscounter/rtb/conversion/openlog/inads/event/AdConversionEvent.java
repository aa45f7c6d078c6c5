package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 广告转化
 */
public class AdConversionEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public AdConversionEvent(Object source, KeyValueMap log) {
        // Carries one ad conversion log, passed unchanged to the parent so listeners read it
        // through getLog.
        super(source, log);
    }
}
