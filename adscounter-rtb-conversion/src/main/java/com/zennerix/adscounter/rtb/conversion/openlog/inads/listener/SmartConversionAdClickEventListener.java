/*
 * Handles ad-click events through the shared smart-conversion logic it inherits, configured for
 * Kuaishou. The constructor only hands the position service, the integration factory and ratio
 * control to the parent. Each click log goes straight to the parent's ticket-click handling.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener;

import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegrationFactory;
import com.zennerix.adscounter.rtb.common.control.RatioControlRtbIntegration;
import com.zennerix.adscounter.rtb.common.control.ratio.AbstractSmartConversionIntegration;
import com.zennerix.adscounter.rtb.common.service.PositionRtbService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.google.common.collect.Sets;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 快手智能转化【点击事件监听器】
 *
 */
@Configuration
public class SmartConversionAdClickEventListener extends AbstractSmartConversionIntegration implements EventListener<AdClickEvent> {

    private static final Logger log = LoggerFactory.getLogger(SmartConversionAdClickEventListener.class);

    public SmartConversionAdClickEventListener(PositionRtbService positionRtbService, RtbIntegrationFactory rtbIntegrationFactory, RatioControlRtbIntegration ratioControlRtbIntegration) {
        super(positionRtbService, rtbIntegrationFactory, ratioControlRtbIntegration);
    }

    /**
     * Returns a new set holding only Kuaishou on every call, so callers may change it without
     * affecting later calls.
     */
    @Override
    protected Set<Rtb> includes() {
        // 快手
        return Sets.newHashSet(Rtb.Kuaishou);
    }

    /**
     * A fresh, empty mutable set, so no platform is listed as excluded.
     */
    @Override
    protected Set<Rtb> excludes() {
        return Sets.newHashSet();
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdClickEvent event) {
        // The log is passed unchanged, and any exception thrown by doTicketClick is not caught
        // here.
        super.doTicketClick(event.getLog());
    }

}
