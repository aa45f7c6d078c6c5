/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.listener.eventbus;

import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.function.Predicate;

import lombok.Builder;
import lombok.Getter;

/**
 * Binds the logs of one mt, when the condition (if any) holds, to an event type.
 */
@Getter
@Builder
public class OpenLogEventConfig {

    private final String mt;

    private final Class<? extends OpenLogEvent> eventType;

    private final Predicate<KeyValueMap> condition;
}
