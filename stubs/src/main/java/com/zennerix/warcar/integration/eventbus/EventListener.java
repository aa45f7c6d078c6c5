/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.eventbus;

/**
 * A Spring bean that consumes the events of type E posted on the EventPark.
 */
public interface EventListener<E> {

    void consume(E event);
}
