/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache.impls.redis;

import com.alibaba.fastjson.JSON;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;

import java.util.List;

import redis.clients.jedis.JedisPool;

public class JedisFetcher implements Fetcher {

    private final JedisPool jedisPool;

    public JedisFetcher(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public <T> T fetch(KeyGenerator key, Class<T> type) {
        return get(null, key, type);
    }

    @Override
    public <T> T fetch(KeyGenerator key, T defaultValue, Class<T> type) {
        T value = fetch(key, type);
        return value == null ? defaultValue : value;
    }

    @Override
    public <T> T fetchWithSelector(KeyGenerator key, Class<T> type, int database) {
        return get(database, key, type);
    }

    private <T> T get(Integer database, KeyGenerator key, Class<T> type) {
        String raw = RedisValues.execute(jedisPool, database, jedis -> jedis.get(key.generateKey()));
        return RedisValues.decode(raw, type);
    }

    @Override
    public <T> T hfetch(KeyGenerator key, String field, Class<T> type) {
        return hget(null, key, field, type);
    }

    @Override
    public <T> List<T> hfetchList(KeyGenerator key, String field, List<T> defaultValue, Class<T> type) {
        String raw = RedisValues.execute(jedisPool, null, jedis -> jedis.hget(key.generateKey(), field));
        return raw == null ? defaultValue : JSON.parseArray(raw, type);
    }

    @Override
    public <T> T hfetchWithSelector(KeyGenerator key, String field, Class<T> type, int database) {
        return hget(database, key, field, type);
    }

    private <T> T hget(Integer database, KeyGenerator key, String field, Class<T> type) {
        String raw = RedisValues.execute(jedisPool, database, jedis -> jedis.hget(key.generateKey(), field));
        return RedisValues.decode(raw, type);
    }

    @Override
    public boolean exists(KeyGenerator key) {
        return RedisValues.execute(jedisPool, null, jedis -> jedis.exists(key.generateKey()));
    }
}
