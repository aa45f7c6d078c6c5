/*
 * Handles RTB click-tracker events for the Sina media. For a matching log it caches the
 * integration's click id through the rtbJedisUpdater Updater, under a key made of the client IP
 * followed by the UA field. It then saves the click tracker through SinaRtbIntegration, whether or
 * not the cache write happened.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.sina.SinaRtbIntegration;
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
 * 新浪RTB媒体点击事件监听器
 *
 */
@Configuration
public class SinaClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private static final Logger log = LoggerFactory.getLogger(SinaClickTrackerEventListener.class);

    private final Updater updater;
    private final SinaRtbIntegration sinaRtbIntegration;

    public SinaClickTrackerEventListener(@Qualifier("rtbJedisUpdater") Updater updater,
            SinaRtbIntegration sinaRtbIntegration) {
        this.updater = updater;
        this.sinaRtbIntegration = sinaRtbIntegration;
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
        // 非新浪媒体过滤掉
        if (Rtb.SINA.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }
        String key = keyValueMap.getIp() + keyValueMap.getFirst("UA");
        if (StringUtils.isNotBlank(key)) {
            // The entry is written only when the integration returns a non-blank click id, and the
            // expiry argument is 24 * 60 * 60 = 86400.
            String clickId = sinaRtbIntegration.getClickId(keyValueMap);
            if (StringUtils.isNotBlank(clickId)) {
                updater.update(RedisKeyGenerator.strSinaIpUaClickId(key), clickId, 24 * 60 * 60);
                if (log.isDebugEnabled()) {
                    log.debug("sina clickId is saved! {}, ipUa: {}", clickId, key);
                }
            }
        }
        // Runs after the cache step for every Sina log.
        sinaRtbIntegration.saveClickTracker(keyValueMap);
    }

    public static void main(String[] args) {

    }
}
