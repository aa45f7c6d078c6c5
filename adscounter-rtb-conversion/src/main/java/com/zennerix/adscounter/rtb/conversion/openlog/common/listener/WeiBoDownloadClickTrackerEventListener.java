/*
 * Handles RTB click-tracker events for the WeiBoDownload media. Each log whose rtb_id matches
 * Rtb.WEIBODOWNLOAD is forwarded to WeiBoDownloadRtbIntegration.saveClickTracker, and every other
 * log is ignored.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.impl.weibodownload.WeiBoDownloadRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.annotation.Configuration;

/**
 * 微博下载RTB媒体点击意向事件
 *
 */
@Configuration
public class WeiBoDownloadClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private final WeiBoDownloadRtbIntegration weiBoDownloadRtbIntegration;

    public WeiBoDownloadClickTrackerEventListener(WeiBoDownloadRtbIntegration weiBoDownloadRtbIntegration) {
        this.weiBoDownloadRtbIntegration = weiBoDownloadRtbIntegration;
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
        // 非微博Download媒体过滤掉
        if (Rtb.WEIBODOWNLOAD.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }
        // No cache key is written here, so the integration alone decides what to store from the
        // map.
        weiBoDownloadRtbIntegration.saveClickTracker(keyValueMap);
    }
}
