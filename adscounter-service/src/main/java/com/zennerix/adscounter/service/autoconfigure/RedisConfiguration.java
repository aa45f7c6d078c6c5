package com.zennerix.adscounter.service.autoconfigure;

import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.integration.pair.Pair;
import com.zennerix.warcar.integration.pair.RedisPairImpl;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Redis 连接：主库（计数、缓存）、FM 库、vision 库与旧库
 */
@Configuration
public class RedisConfiguration {

    @Bean(destroyMethod = "close")
    @Primary
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        return pool(host, port, database);
    }

    /**
     * Same server as the main pool, but a separate database taken from redis.fm.database.
     */
    @Bean(destroyMethod = "close")
    public JedisPool fmJedisPool(@Value("${spring.redis.host}") String host,
                                 @Value("${spring.redis.port}") int port,
                                 @Value("${redis.fm.database}") int database) {
        return pool(host, port, database);
    }

    /**
     * Separate server. The pool starts on the default database; callers that need another one must
     * select it.
     */
    @Bean(destroyMethod = "close")
    public JedisPool visionJedisPool(@Value("${redis.vision.host}") String host, @Value("${redis.vision.port}") int port) {
        return pool(host, port, Protocol.DEFAULT_DATABASE);
    }

    /**
     * RedisClient selects a database on every call, so this default only holds until a select.
     */
    @Bean(destroyMethod = "close")
    public JedisPool oldJedisPool(@Value("${redis.old.host}") String host, @Value("${redis.old.port}") int port) {
        return pool(host, port, Protocol.DEFAULT_DATABASE);
    }

    @Bean
    @Primary
    public JedisCounter jedisCounter(JedisPool jedisPool) {
        return new JedisCounter(jedisPool);
    }

    @Bean
    @Primary
    public JedisFetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    @Bean
    @Primary
    public JedisUpdater jedisUpdater(JedisPool jedisPool) {
        return new JedisUpdater(jedisPool);
    }

    /**
     * The FM variants are reached only by bean name or qualifier.
     */
    @Bean
    public JedisCounter jedisCounterForFM(@Qualifier("fmJedisPool") JedisPool fmJedisPool) {
        return new JedisCounter(fmJedisPool);
    }

    @Bean
    public JedisFetcher jedisFetcherForFM(@Qualifier("fmJedisPool") JedisPool fmJedisPool) {
        return new JedisFetcher(fmJedisPool);
    }

    @Bean
    public JedisUpdater jedisUpdaterForFM(@Qualifier("fmJedisPool") JedisPool fmJedisPool) {
        return new JedisUpdater(fmJedisPool);
    }

    @Bean
    public Pair redisPairImpl(JedisPool jedisPool) {
        return new RedisPairImpl(jedisPool);
    }

    /**
     * Default commons-pool settings, no password and the Jedis default timeout, for every pool
     * built here.
     */
    private static JedisPool pool(String host, int port, int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }
}
