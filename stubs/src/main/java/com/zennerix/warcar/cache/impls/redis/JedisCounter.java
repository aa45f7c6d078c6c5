/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache.impls.redis;

import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;

import redis.clients.jedis.JedisPool;

public class JedisCounter implements Counter {

    private final JedisPool jedisPool;

    public JedisCounter(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public Long incrementAndGet(KeyGenerator key) {
        return incrementByAndGet(key, 1L);
    }

    @Override
    public Long incrementAndGet(KeyGenerator key, int expireSeconds) {
        return incrementByAndGet(key, 1L, expireSeconds);
    }

    @Override
    public Long incrementByAndGet(KeyGenerator key, long delta) {
        return incrementByAndGet(key, delta, 0);
    }

    @Override
    public Long incrementByAndGet(KeyGenerator key, long delta, int expireSeconds) {
        String name = key.generateKey();
        return RedisValues.execute(jedisPool, null, jedis -> {
            Long value = jedis.incrBy(name, delta);
            RedisValues.expire(jedis, name, expireSeconds);
            return value;
        });
    }

    @Override
    public Long decrementByAndGet(KeyGenerator key, long delta) {
        return RedisValues.execute(jedisPool, null, jedis -> jedis.decrBy(key.generateKey(), delta));
    }

    @Override
    public void expire(KeyGenerator key, int seconds) {
        RedisValues.execute(jedisPool, null, jedis -> jedis.expire(key.generateKey(), seconds));
    }

    @Override
    public Long hincrementAndGet(KeyGenerator key, String field, int expireSeconds) {
        return hincrementByAndGet(key, field, 1L, expireSeconds);
    }

    @Override
    public Long hincrementByAndGet(KeyGenerator key, String field, long delta, int expireSeconds) {
        String name = key.generateKey();
        return RedisValues.execute(jedisPool, null, jedis -> {
            Long value = jedis.hincrBy(name, field, delta);
            RedisValues.expire(jedis, name, expireSeconds);
            return value;
        });
    }

    @Override
    public long hget(KeyGenerator key, String field) {
        String raw = RedisValues.execute(jedisPool, null, jedis -> jedis.hget(key.generateKey(), field));
        return raw == null ? 0L : Long.parseLong(raw);
    }

    @Override
    public Object getClientOriginal() {
        return jedisPool;
    }
}
