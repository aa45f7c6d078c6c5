package com.zennerix.adscounter.rtb.conversion.openlog.inads.event;

import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.listener.eventbus.OpenLogEvent;

/**
 * 活动出席
 */
public class ActivityAttendEvent extends OpenLogEvent {

    /**
     * Instantiates a new Open log event.
     *
     * @param source the source
     * @param log    the log
     */
    public ActivityAttendEvent(Object source, KeyValueMap log) {
        // Carries one activity-attend log to subscribers; the log map is handed unchanged to the
        // parent event type.
        super(source, log);
    }
}
