/*
 * Stores each full algorithm log's algoentity value in the cache, under a key derived from its
 * bidid. consume reads both fields and calls the Updater qualified as jedisUpdaterForAlgo, with an
 * expiry and a selector number. The static algorithmCtrRedis gives the key builder, so code
 * without an instance can form the same key.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.listener;

import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguArithmeticAllLogEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.KeyBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/**
 * 描述: 算法日志监听器
 */
@Configuration
public class PanguArithmeticAllLogEventListener implements EventListener<PanguArithmeticAllLogEvent> {

    private static final Logger log = LoggerFactory.getLogger(PanguArithmeticAllLogEventListener.class);

    private final Updater updater;

    /**
     * The qualifier picks the Updater bean named jedisUpdaterForAlgo from the several Updater
     * beans that may exist.
     */
    public PanguArithmeticAllLogEventListener(@Qualifier("jedisUpdaterForAlgo") Updater updater) {
        this.updater = updater;

    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(PanguArithmeticAllLogEvent event) {
        // Both fields are read with getFirst, so only the first value of each is stored.
        KeyValueMap keyValueMap = event.getLog();
        String bidid = keyValueMap.getFirst("bidid");
        String value = keyValueMap.getFirst("algoentity");

        //按bidid存储算法全量信息，有效期10分钟，库11
        updater.updateWithSelector(algorithmCtrRedis(bidid), value, 10 * 60, 11);
    }

    /**
     * key为算法全量日志中的bidid，value为算法全量信息
     *
     * @param bidid 请求ID
     * @return redis生成器
     */
    public static KeyGenerator algorithmCtrRedis(String bidid) {
        // The lambda builds the key only when the generator is called, joining "ALGORITHM", "KEY"
        // and the bidid through KeyBuilder.build.
        return () -> KeyBuilder.build("ALGORITHM", "KEY", bidid);
    }
}
