/*
 * Writes the algoentity payload of each algorithm log to the cache under a key built from the
 * log's bidid. It uses the updater bean qualified as jedisUpdaterForAlgo. Each event causes
 * exactly one write, so logs with the same bidid target the same key.
 */
package com.zennerix.adscounter.service.openlog.pangu.listener;

import com.zennerix.adscounter.service.openlog.pangu.event.PanguArithmeticAllLogEvent;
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

/**
 * 将算法系统传过来的日志按 bidid 写入缓存
 */
public class PanguArithmeticAllLogEventListener implements EventListener<PanguArithmeticAllLogEvent> {

    private static final Logger log = LoggerFactory.getLogger(PanguArithmeticAllLogEventListener.class);

    private final Updater updater;

    public PanguArithmeticAllLogEventListener(@Qualifier("jedisUpdaterForAlgo") final Updater updater) {
        this.updater = updater;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(final PanguArithmeticAllLogEvent event) {
        final KeyValueMap keyValueMap = event.getLog();
        final String bidid = keyValueMap.getFirst("bidid");
        final String value = keyValueMap.getFirst("algoentity");
        // The numbers 600 and 11 are passed to updateWithSelector as given, together with the
        // bidid key generator and the algoentity value.
        updater.updateWithSelector(algorithmCtrRedis(bidid), value, 600, 11);
    }

    /**
     * Public and static, so code outside this listener can derive the same cache key from a bidid;
     * the lambda builds the key from ALGORITHM, KEY and the bidid only when the generator is
     * called.
     */
    public static KeyGenerator algorithmCtrRedis(final String bidid) {
        return () -> KeyBuilder.build("ALGORITHM", "KEY", bidid);
    }
}
