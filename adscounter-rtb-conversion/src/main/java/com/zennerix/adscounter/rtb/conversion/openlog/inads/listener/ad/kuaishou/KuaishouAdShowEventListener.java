/*
 * Passes every ad show event to the shared feedback service with the SHOW type. The service
 * filters it by media and RTB type, reports it and logs the result.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdShowEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelEventType;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

/**
 * 展示处理
 */
@Configuration
public class KuaishouAdShowEventListener implements EventListener<AdShowEvent> {

    private final KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService;

    public KuaishouAdShowEventListener(KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService) {
        this.kuaishouUnitModelFeedbackService = kuaishouUnitModelFeedbackService;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdShowEvent event) {
        // The event's log is used as it is; any filtering happens in the feedback service.
        kuaishouUnitModelFeedbackService.feedback(event, KuaishouUnitModelEventType.SHOW);
    }
}
