/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache.impls.redis;

import com.alibaba.fastjson.JSON;

import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Value convention of the Redis cache: a String or number is stored as its plain text, any other
 * object as JSON.
 */
final class RedisValues {
    private RedisValues() {
    }

    static String encode(Object value) {
        if (value instanceof CharSequence || value instanceof Number) {
            return value.toString();
        }
        return JSON.toJSONString(value);
    }

    @SuppressWarnings("unchecked")
    static <T> T decode(String raw, Class<T> type) {
        if (raw == null) {
            return null;
        }
        if (type == String.class) {
            return (T) raw;
        }
        return JSON.parseObject(raw, type);
    }

    /**
     * Runs the action on a pooled connection, on the given database when one is given.
     */
    static <R> R execute(JedisPool pool, Integer database, Function<Jedis, R> action) {
        try (Jedis jedis = pool.getResource()) {
            if (database != null) {
                jedis.select(database);
            }
            return action.apply(jedis);
        }
    }

    static void expire(Jedis jedis, String key, int expireSeconds) {
        if (expireSeconds > 0) {
            jedis.expire(key, expireSeconds);
        }
    }
}
