package com.zennerix.adscounter.rtb.conversion.autoconfigure;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelProperties;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.integration.pair.RedisPairImpl;
import com.zennerix.warcar.logging.extension.CustomLoggingWriter;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Protocol;

/**
 * Redis 连接：广告券与媒体缓存、RTB 点击与配置、OpenLog 点击缓存、动态配置；快手单元模型上报日志
 */
@Configuration
@EnableConfigurationProperties(KuaishouUnitModelProperties.class)
public class ConversionConfiguration {

    /**
     * This single pool backs every Redis helper below, and Spring closes it on shutdown. The null
     * argument is the password, so connections are opened without AUTH, using the Jedis default
     * timeout.
     */
    @Bean(destroyMethod = "close")
    public JedisPool jedisPool(@Value("${spring.redis.host}") String host,
                               @Value("${spring.redis.port}") int port,
                               @Value("${spring.redis.database}") int database) {
        return new JedisPool(new GenericObjectPoolConfig<Jedis>(), host, port, Protocol.DEFAULT_TIMEOUT, null, database);
    }

    /**
     * Registered under three names, so qualifiers rtbJedisFetcher and openLogJedisFetcher resolve
     * to this same instance on the shared pool.
     */
    @Bean({"jedisFetcher", "rtbJedisFetcher", "openLogJedisFetcher"})
    public JedisFetcher jedisFetcher(JedisPool jedisPool) {
        return new JedisFetcher(jedisPool);
    }

    /**
     * rtbJedisUpdater is an alias of this bean, so listeners qualified with it write through the
     * same pool.
     */
    @Bean({"jedisUpdater", "rtbJedisUpdater"})
    public JedisUpdater jedisUpdater(JedisPool jedisPool) {
        return new JedisUpdater(jedisPool);
    }

    @Bean
    public JedisCounter jedisCounter(JedisPool jedisPool) {
        return new JedisCounter(jedisPool);
    }

    @Bean
    public RedisPairImpl redisPairImpl(JedisPool jedisPool) {
        return new RedisPairImpl(jedisPool);
    }

    @Bean
    public CustomLoggingWriter customLoggingWriterForKuaishouUnitModelReporting() {
        return new CustomLoggingWriter("kuaishouUnitModelReporting");
    }
}
