/*
 * Handles RTB click-tracker events for the MangGuo media. For a matching log it maps the client IP
 * to the click id through the rtbJedisUpdater Updater, then saves the click tracker through
 * MangGuoRtbIntegration. The entry is keyed by RtbRedisKeys.strMangguoIpClickId of the IP, so a
 * later lookup with the same IP can recover a click id stored from that address.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbRedisKeys;
import com.zennerix.adscounter.rtb.common.impl.mangguo.MangGuoRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/**
 * 芒果TV RTB媒体点击意向事件
 *
 */
@Configuration
public class MangGuoClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private static final Logger log = LoggerFactory.getLogger(MangGuoClickTrackerEventListener.class);

    private final Updater updater;
    private final MangGuoRtbIntegration mangGuoRtbIntegration;

    public MangGuoClickTrackerEventListener(@Qualifier("rtbJedisUpdater") Updater updater,
            MangGuoRtbIntegration mangGuoRtbIntegration) {
        this.updater = updater;
        this.mangGuoRtbIntegration = mangGuoRtbIntegration;
    }

    /**
     * 执行
     *
     * @param event 事件
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(RtbClickTrackerEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        // 非芒果媒体过滤掉
        if (Rtb.MANGGUO.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }

        // The IP is the only key component. The entry is written only when the IP is not blank and
        // the integration extracts a non-blank click id.
        String key = keyValueMap.getIp();
        if (StringUtils.isNotBlank(key)) {
            String clickId = mangGuoRtbIntegration.getClickId(keyValueMap);
            if (StringUtils.isNotBlank(clickId)) {
                // The expiry argument is 24 * 60 * 60 = 86400, the number of seconds in a day.
                updater.update(RtbRedisKeys.strMangguoIpClickId(key), clickId, 24 * 60 * 60);
                if (log.isDebugEnabled()) {
                    log.debug("mangguo clickId is saved! {}, ip: {}", clickId, key);
                }
            }
        }
        // Saving the click tracker does not depend on the cache step, so it runs even when the IP
        // or click id is blank.
        mangGuoRtbIntegration.saveClickTracker(keyValueMap);
    }
}
