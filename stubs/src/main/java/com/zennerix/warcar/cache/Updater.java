/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache;

/**
 * Writes cached values with an expiry in seconds; a value of 0 or less keeps the key.
 */
public interface Updater {

    void update(KeyGenerator key, Object value, int expireSeconds);

    void update(String key, Object value, int expireSeconds);

    void updateWithSelector(KeyGenerator key, Object value, int expireSeconds, int database);

    void hupdate(KeyGenerator key, String field, Object value, int expireSeconds);

    void hupdateWithSelector(KeyGenerator key, String field, Object value, int expireSeconds, int database);

    void hremove(KeyGenerator key, String... fields);

    void supdate(KeyGenerator key, int expireSeconds, String... members);

    void zupdate(KeyGenerator key, double score, String member, int expireSeconds);
}
