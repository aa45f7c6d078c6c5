package com.zennerix.adscounter.service.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 广告转化
 */
public class AdConversionEvent extends OpenLogEvent {

    /**
     * Wraps one AdConversion log; listeners read its fields through getLog().
     */
    public AdConversionEvent(Object source, KeyValueMap log) {
        super(source, log);
    }
}
