/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache;

import java.util.List;

/**
 * Reads cached values; each value is decoded into the requested type.
 */
public interface Fetcher {

    <T> T fetch(KeyGenerator key, Class<T> type);

    /**
     * @return the cached value, or defaultValue when the key is absent
     */
    <T> T fetch(KeyGenerator key, T defaultValue, Class<T> type);

    <T> T fetchWithSelector(KeyGenerator key, Class<T> type, int database);

    <T> T hfetch(KeyGenerator key, String field, Class<T> type);

    /**
     * @return the list stored in the hash field, or defaultValue when the field is absent
     */
    <T> List<T> hfetchList(KeyGenerator key, String field, List<T> defaultValue, Class<T> type);

    <T> T hfetchWithSelector(KeyGenerator key, String field, Class<T> type, int database);

    boolean exists(KeyGenerator key);
}
