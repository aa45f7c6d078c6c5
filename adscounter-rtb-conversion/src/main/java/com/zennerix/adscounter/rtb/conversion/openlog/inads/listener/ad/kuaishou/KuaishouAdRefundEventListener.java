/*
 * Treats every extended conversion event it receives as a refund and passes it to the shared
 * feedback service with the REFUND type. That service then runs its media checks and at most one
 * report attempt.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdExtendConversionEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelEventType;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

@Configuration
public class KuaishouAdRefundEventListener implements EventListener<AdExtendConversionEvent> {

    private final KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService;

    public KuaishouAdRefundEventListener(KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService) {
        this.kuaishouUnitModelFeedbackService = kuaishouUnitModelFeedbackService;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdExtendConversionEvent event) {
        // Unlike the conversion listener, this listener reads no conversion_type, so every such
        // event goes through as a refund.
        kuaishouUnitModelFeedbackService.feedback(event, KuaishouUnitModelEventType.REFUND);
    }
}
