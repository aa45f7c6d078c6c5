package com.zennerix.adscounter.youku.configure;

import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.id.IdGenerator;
import com.zennerix.warcar.id.random.RandomIdGenerator;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Redis 连接（领取记录、购买标记）与订单号生成
 */
@Configuration
public class RedisConfiguration {

    /**
     * close runs at shutdown and ends the pool. The password is null and the database comes from
     * spring.redis.database; the tests set it to 15.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    @Bean
    public JedisCounter jedisCounter(JedisPool jedisPool) {
        return new JedisCounter(jedisPool);
    }

    @Bean
    public JedisFetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    @Bean
    public IdGenerator idGenerator() {
        return new RandomIdGenerator();
    }
}
