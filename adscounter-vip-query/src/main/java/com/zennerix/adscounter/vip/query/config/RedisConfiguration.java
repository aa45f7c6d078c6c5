package com.zennerix.adscounter.vip.query.config;

import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;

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
 * Redis 连接：业务库（sbid -> bxmId）与 inads 点击库
 */
@Configuration
public class RedisConfiguration {

    /**
     * Primary pool for the business database that holds the sbid to bxmId bindings. No password is
     * passed, and the context closes the pool on shutdown.
     */
    @Bean(destroyMethod = "close")
    @Primary
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    /**
     * This bean is primary, so the unqualified Fetcher in RtbOrderService's constructor receives
     * this one.
     */
    @Bean
    @Primary
    public Fetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    @Bean(destroyMethod = "close")
    public JedisPool jedisPoolInads(@Value("${inads.jedis.host}") String host,
                                    @Value("${inads.jedis.port}") int port,
                                    @Value("${inads.jedis.database}") int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    /**
     * The qualifier is needed here, because the primary JedisPool would otherwise be injected.
     */
    @Bean
    public Fetcher jedisFetcherInads(@Qualifier("jedisPoolInads") JedisPool jedisPoolInads) {
        return new JedisFetcher(jedisPoolInads);
    }
}
