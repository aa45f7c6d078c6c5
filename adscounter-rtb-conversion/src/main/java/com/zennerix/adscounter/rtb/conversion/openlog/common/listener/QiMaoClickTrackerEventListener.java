/*
 * Handles RTB click-tracker events for the QiMao media. For a matching log it looks up a device id
 * with QiMaoRtbIntegration.findDeviceIdInMap. It then caches the log's click_id under a key built
 * from that device id and saves the click tracker through QiMaoRtbIntegration.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.model.constant.RedisKeyGenerator;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.qimao.QiMaoRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;

/**
 * 七猫RTB媒体点击意向事件处理器
 *
 */
@Configuration
public class QiMaoClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private final Updater updater;
    private final QiMaoRtbIntegration qiMaoRtbIntegration;

    public QiMaoClickTrackerEventListener(@Qualifier("rtbJedisUpdater") Updater updater,
            QiMaoRtbIntegration qiMaoRtbIntegration) {
        this.updater = updater;
        this.qiMaoRtbIntegration = qiMaoRtbIntegration;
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
        // 非七猫媒体过滤掉
        if (Rtb.QiMao.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }
        String deviceId = QiMaoRtbIntegration.findDeviceIdInMap(keyValueMap, true);
        // Without a device id there is no cache key, so only the save below runs.
        if (StringUtils.isNotBlank(deviceId)) {
            String clickId = keyValueMap.getFirst("click_id");
            // The click id is read straight from the click_id field rather than through the
            // integration. It is stored with an expiry argument of 24 * 60 * 60 = 86400.
            updater.update(RedisKeyGenerator.strQiMaoDeviceClickId(deviceId), clickId, 24 * 60 * 60);
        }
        qiMaoRtbIntegration.saveClickTracker(keyValueMap);
    }
}
