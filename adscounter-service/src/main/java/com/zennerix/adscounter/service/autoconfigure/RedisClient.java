package com.zennerix.adscounter.service.autoconfigure;

import com.zennerix.warcar.cache.KeyGenerator;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * Redis commands on the database each call names, on the main Redis or on the old one.
 */
@Component
public class RedisClient {

    /**
     * Main Redis, used by hincrBy.
     */
    private final JedisPool jedisPool;

    /**
     * Old Redis, used by the set and HyperLogLog writes.
     */
    private final JedisPool oldJedisPool;

    public RedisClient(@Qualifier("jedisPool") JedisPool jedisPool, @Qualifier("oldJedisPool") JedisPool oldJedisPool) {
        this.jedisPool = jedisPool;
        this.oldJedisPool = oldJedisPool;
    }

    /**
     * Adds by to the hash field on the main Redis.
     */
    public Long hincrBy(KeyGenerator key, String field, int by, int database) {
        return execute(jedisPool, database, jedis -> jedis.hincrBy(key.generateKey(), field, by));
    }

    /**
     * Adds the member to the set on the old Redis; the set then expires after expireSeconds.
     */
    public void sAddToOldRedis(String key, String member, int database, int expireSeconds) {
        // Expire runs after every add, so the set lives expireSeconds past its latest member, not
        // its first.
        execute(oldJedisPool, database, jedis -> {
            jedis.sadd(key, member);
            return jedis.expire(key, expireSeconds);
        });
    }

    /**
     * Adds the element to the HyperLogLog on the old Redis; it then expires after expireSeconds.
     */
    public void pfaddToOldRedis(String key, String element, int database, int expireSeconds) {
        execute(oldJedisPool, database, jedis -> {
            jedis.pfadd(key, element);
            return jedis.expire(key, expireSeconds);
        });
    }

    /**
     * Every call selects its own database, overriding the pool's default. The connection goes back
     * to the pool even when the command throws.
     */
    private static <R> R execute(JedisPool pool, int database, Function<Jedis, R> command) {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(database);
            return command.apply(jedis);
        }
    }
}
