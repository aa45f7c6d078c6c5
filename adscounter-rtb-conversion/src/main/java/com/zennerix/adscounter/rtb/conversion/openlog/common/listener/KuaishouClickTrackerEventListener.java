/*
 * Handles RTB click-tracker events for the Kuaishou media by passing each matching log map to
 * KuaishouRtbIntegration.saveClickTracker. Unlike the MangGuo, QiMao and Sina listeners, it writes
 * no extra cache keys.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.kuaishou.KuaishouRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.annotation.Configuration;

/**
 * 快手RTB媒体点击意向事件处理器
 *
 */
@Configuration
public class KuaishouClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private final KuaishouRtbIntegration kuaishouRtbIntegration;

    public KuaishouClickTrackerEventListener(KuaishouRtbIntegration kuaishouRtbIntegration) {
        this.kuaishouRtbIntegration = kuaishouRtbIntegration;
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
        // 非快手媒体过滤掉
        if (Rtb.Kuaishou.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }
        // The whole map is handed over unchanged, and what is extracted from it is left to the
        // integration.
        kuaishouRtbIntegration.saveClickTracker(keyValueMap);
    }
}
