/*
 * Handles RTB click-tracker events for the GuangDianTong media. Events whose rtb_id differs are
 * ignored. The rest are saved through TencentRtbIntegration and then reported to
 * RatioControlRtbIntegration as a click. Both steps use the same log map, and the ratio control
 * also receives the Tencent integration itself plus the ad_group_id value.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.common.listener;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.impl.tencent.TencentRtbIntegration;
import com.zennerix.adscounter.rtb.conversion.openlog.common.event.RtbClickTrackerEvent;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.annotation.Configuration;

/**
 * 广点通RTB媒体点击意向事件
 *
 */
@Configuration
public class GuangDianTongClickTrackerEventListener implements EventListener<RtbClickTrackerEvent> {

    private final TencentRtbIntegration tencentRtbIntegration;
    private final RatioControlRtbIntegration ratioControlRtbIntegration;

    public GuangDianTongClickTrackerEventListener(TencentRtbIntegration tencentRtbIntegration,
            RatioControlRtbIntegration ratioControlRtbIntegration) {
        this.tencentRtbIntegration = tencentRtbIntegration;
        this.ratioControlRtbIntegration = ratioControlRtbIntegration;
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
        // 非广点通媒体过滤掉
        if (Rtb.GuangDianTong.getType() != NumberUtils.toInt(keyValueMap.getFirst("rtb_id"))) {
            return;
        }
        tencentRtbIntegration.saveClickTracker(keyValueMap);

        // ad_group_id is passed on with no blank check, so the ratio control sees whatever value
        // the log holds for that key.
        String adGroupId = keyValueMap.getFirst("ad_group_id");
        // 对接比例控制接口，调用点击方法
        ratioControlRtbIntegration.onClick(tencentRtbIntegration, keyValueMap, adGroupId);
    }
}
