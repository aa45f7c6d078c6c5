package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 广告扩展转化
 */
public class AdExtendConversionEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public AdExtendConversionEvent(Object source, KeyValueMap log) {
        // Carries one extended ad conversion log; the parent event type keeps the source and log
        // exactly as given.
        super(source, log);
    }
}
