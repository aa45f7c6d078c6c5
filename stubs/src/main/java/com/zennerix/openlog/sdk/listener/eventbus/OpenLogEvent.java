/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.listener.eventbus;

import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.EventObject;

/**
 * One log record as an event; subclasses name the log type.
 */
public class OpenLogEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final KeyValueMap log;

    public OpenLogEvent(Object source, KeyValueMap log) {
        super(source);
        this.log = log;
    }

    public KeyValueMap getLog() {
        return log;
    }
}
