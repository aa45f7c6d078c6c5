/*
 * Stand-in for the maker's adsprod services (remote services no registry serves): they keep
 * their data in Redis; written from this project's callers only.
 */
package com.zennerix.adsprod.facade.impls.redis;

import com.zennerix.adsprod.facade.advertiser.AdvertiserService;
import com.zennerix.adsprod.facade.media.PositionGroupService;
import com.zennerix.adsprod.facade.ticket.TicketPositionTimesLimitService;
import com.zennerix.adsprod.facade.ticket.TicketService;

import javax.annotation.PreDestroy;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Gives a program that injects them the adsprod services, kept in the Redis of its spring.redis
 * settings (host, port, database); made only when first injected.
 */
@Lazy
@Configuration
public class AdsprodAutoConfiguration {

    private final JedisPool jedisPool;

    public AdsprodAutoConfiguration(@Value("${spring.redis.host:127.0.0.1}") String host,
                                    @Value("${spring.redis.port:6379}") int port,
                                    @Value("${spring.redis.database:0}") int database) {
        this.jedisPool = new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    @PreDestroy
    public void close() {
        jedisPool.close();
    }

    @Bean
    @ConditionalOnMissingBean
    public TicketService ticketService() {
        return new RedisTicketService(jedisPool);
    }

    @Bean
    @ConditionalOnMissingBean
    public AdvertiserService advertiserService() {
        return new RedisAdvertiserService(jedisPool);
    }

    @Bean
    @ConditionalOnMissingBean
    public PositionGroupService positionGroupService() {
        return new RedisPositionGroupService(jedisPool);
    }

    @Bean
    @ConditionalOnMissingBean
    public TicketPositionTimesLimitService ticketPositionTimesLimitService() {
        return new RedisTicketPositionTimesLimitService(jedisPool);
    }
}
