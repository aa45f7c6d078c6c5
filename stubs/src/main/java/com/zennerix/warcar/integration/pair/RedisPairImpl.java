/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.pair;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Pair whose values are Redis strings named by the key.
 */
public class RedisPairImpl implements Pair {

    private final JedisPool jedisPool;

    public RedisPairImpl(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public Value get(String key) {
        try (Jedis jedis = jedisPool.getResource()) {
            return new Value(jedis.get(key));
        }
    }
}
