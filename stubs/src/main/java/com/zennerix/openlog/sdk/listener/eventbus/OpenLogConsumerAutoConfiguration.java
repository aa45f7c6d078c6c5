/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk.listener.eventbus;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Starts the OpenLog consumer in a program that holds OpenLogEventBusBean beans. Settings:
 * openlog.consumer.redis-host, openlog.consumer.redis-port, openlog.consumer.channel.
 */
@Configuration
@ConditionalOnBean(OpenLogEventBusBean.class)
public class OpenLogConsumerAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public OpenLogEventConsumer openLogEventConsumer(List<OpenLogEventBusBean> busBeans,
                                                     @Value("${openlog.consumer.redis-host:127.0.0.1}") String redisHost,
                                                     @Value("${openlog.consumer.redis-port:6379}") int redisPort,
                                                     @Value("${openlog.consumer.channel:openlog}") String channel) {
        return new OpenLogEventConsumer(busBeans, redisHost, redisPort, channel);
    }
}
