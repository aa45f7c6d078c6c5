/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.cache.impls.redis;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;

import redis.clients.jedis.JedisPool;

public class JedisUpdater implements Updater {

    private final JedisPool jedisPool;

    public JedisUpdater(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void update(KeyGenerator key, Object value, int expireSeconds) {
        update(key.generateKey(), value, expireSeconds);
    }

    @Override
    public void update(String key, Object value, int expireSeconds) {
        set(null, key, value, expireSeconds);
    }

    @Override
    public void updateWithSelector(KeyGenerator key, Object value, int expireSeconds, int database) {
        set(database, key.generateKey(), value, expireSeconds);
    }

    private void set(Integer database, String key, Object value, int expireSeconds) {
        RedisValues.execute(jedisPool, database, jedis -> expireSeconds > 0
                ? jedis.setex(key, expireSeconds, RedisValues.encode(value))
                : jedis.set(key, RedisValues.encode(value)));
    }

    @Override
    public void hupdate(KeyGenerator key, String field, Object value, int expireSeconds) {
        hset(null, key.generateKey(), field, value, expireSeconds);
    }

    @Override
    public void hupdateWithSelector(KeyGenerator key, String field, Object value, int expireSeconds, int database) {
        hset(database, key.generateKey(), field, value, expireSeconds);
    }

    private void hset(Integer database, String key, String field, Object value, int expireSeconds) {
        RedisValues.execute(jedisPool, database, jedis -> {
            jedis.hset(key, field, RedisValues.encode(value));
            RedisValues.expire(jedis, key, expireSeconds);
            return null;
        });
    }

    @Override
    public void hremove(KeyGenerator key, String... fields) {
        RedisValues.execute(jedisPool, null, jedis -> jedis.hdel(key.generateKey(), fields));
    }

    @Override
    public void supdate(KeyGenerator key, int expireSeconds, String... members) {
        RedisValues.execute(jedisPool, null, jedis -> {
            jedis.sadd(key.generateKey(), members);
            RedisValues.expire(jedis, key.generateKey(), expireSeconds);
            return null;
        });
    }

    @Override
    public void zupdate(KeyGenerator key, double score, String member, int expireSeconds) {
        RedisValues.execute(jedisPool, null, jedis -> {
            jedis.zadd(key.generateKey(), score, member);
            RedisValues.expire(jedis, key.generateKey(), expireSeconds);
            return null;
        });
    }
}
