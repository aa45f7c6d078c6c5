/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.listener.eventbus;

import com.zennerix.openlog.sdk.Production;
import com.zennerix.warcar.integration.eventbus.EventPark;

import java.util.Collection;

/**
 * Registers the log types of one production that a program consumes, and the EventPark their
 * events are posted on.
 */
public interface OpenLogEventBusBean {

    String getId();

    Production getProduction();

    EventPark getEventPark();

    void bindTo(Collection<OpenLogEventConfig> registry);
}
