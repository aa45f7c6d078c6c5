package com.zennerix.adscounter.openlog.autoconfigure;

import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Redis 连接：算法日志写入
 */
@Configuration
public class RedisConfiguration {

    /**
     * close runs on context shutdown and releases the pooled connections. No password is sent, and
     * Protocol.DEFAULT_TIMEOUT is the connect and read timeout.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    @Bean
    public Updater jedisUpdaterForAlgo(JedisPool jedisPool) {
        return new JedisUpdater(jedisPool);
    }
}
