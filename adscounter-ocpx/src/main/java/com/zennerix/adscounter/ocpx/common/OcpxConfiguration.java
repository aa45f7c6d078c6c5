package com.zennerix.adscounter.ocpx.common;

import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.logging.extension.CustomLoggingWriter;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Redis 连接：点击缓存、海外配置；美团点击上报日志
 */
@Configuration
public class OcpxConfiguration {

    /**
     * destroyMethod close releases the pooled connections when the context shuts down.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        // A null password means no AUTH is sent, and DEFAULT_TIMEOUT serves as both connect and
        // read timeout. The default pool config allows at most 8 connections.
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    /**
     * Also rtbJedisFetcher (and the updater rtbJedisUpdater): the media click trackers and position
     * configs use the same Redis.
     */
    @Bean({"jedisFetcher", "rtbJedisFetcher"})
    public JedisFetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    /**
     * Both names resolve to one instance, which writes through the same pool as the fetchers.
     */
    @Bean({"jedisUpdater", "rtbJedisUpdater"})
    public JedisUpdater jedisUpdater(JedisPool jedisPool) {
        return new JedisUpdater(jedisPool);
    }

    @Bean
    public CustomLoggingWriter customLoggingWriterForOcpxClickReporting() {
        return new CustomLoggingWriter("ocpxClickReporting");
    }
}
