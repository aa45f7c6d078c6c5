/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache;

/**
 * Atomic counters; expiries are in seconds.
 */
public interface Counter {

    Long incrementAndGet(KeyGenerator key, int expireSeconds);

    Long incrementByAndGet(KeyGenerator key, long delta);

    Long incrementByAndGet(KeyGenerator key, long delta, int expireSeconds);

    Long decrementByAndGet(KeyGenerator key, long delta);

    void expire(KeyGenerator key, int seconds);

    Long hincrementAndGet(KeyGenerator key, String field, int expireSeconds);

    Long hincrementByAndGet(KeyGenerator key, String field, long delta, int expireSeconds);

    /**
     * @return the counter in the hash field, 0 when absent
     */
    long hget(KeyGenerator key, String field);

    /**
     * @return the client the counter works on
     */
    Object getClientOriginal();
}
