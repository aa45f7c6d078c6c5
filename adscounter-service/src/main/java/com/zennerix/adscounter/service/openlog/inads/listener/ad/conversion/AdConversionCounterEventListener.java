/*
 * Counts conversions per day: for each conversion event it reads bxmid and adid from the event
 * log, increments a counter keyed by bxmid, and passes adid to the updater under a second bxmid
 * key. Both keys include the current date from DateHelper and are written with a one-day lifetime.
 */
package com.zennerix.adscounter.service.openlog.inads.listener.ad.conversion;

import com.zennerix.adscounter.service.openlog.inads.event.AdConversionEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Counter;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import java.time.Duration;

import org.springframework.context.annotation.Configuration;

@Configuration
public class AdConversionCounterEventListener implements EventListener<AdConversionEvent> {

    private final Counter counter;
    private final Updater updater;

    public AdConversionCounterEventListener(Counter counter, Updater updater) {
        this.counter = counter;
        this.updater = updater;
    }

    @Override
    @AllowConcurrentEvents
    @Subscribe
    public void consume(AdConversionEvent event) {
        final KeyValueMap eventLog = event.getLog();
        final String bxmId = eventLog.getFirst("bxmid");
        final String adid = eventLog.getFirst("adid");

        //转化数据计数
        counter.incrementAndGet(strConversions(bxmId), (int) Duration.ofDays(1).getSeconds());
        // Both writes pass Duration.ofDays(1).getSeconds(), which is 86400, cast to int to fit the
        // time parameter of the counter and updater calls.
        updater.supdate(setConversionAdid(bxmId), (int) Duration.ofDays(1).getSeconds(), adid);
    }

    /**
     * The lambda builds the key only when the generator is called, so DateHelper.getDate() is read
     * at that moment rather than when setConversionAdid runs.
     */
    private static KeyGenerator setConversionAdid(final String bxmId) {
        return () -> KeyBuilder.build("AD", "COUNTER", "CONVERSION_SET_ADID", DateHelper.getDate(), bxmId);
    }

    /**
     * This key differs from the adid key only in its third segment, so a given bxmid and date
     * share both keys' other parts.
     */
    private static KeyGenerator strConversions(final String bxmId) {
        return () -> KeyBuilder.build("AD", "COUNTER", "CONVERSION_NUM", DateHelper.getDate(), bxmId);
    }

}
