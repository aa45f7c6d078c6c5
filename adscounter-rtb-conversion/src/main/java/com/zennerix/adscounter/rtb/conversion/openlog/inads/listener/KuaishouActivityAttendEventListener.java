/*
 * Forwards the log of each activity-attend event to the Kuaishou feedback service. A failure is
 * only logged: it is not retried, stored or passed back to the event bus.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener;

import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.service.KuaishouFeedbackService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.ActivityAttendEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 快手活动参与事件监听器
 *
 */
@Configuration
public class KuaishouActivityAttendEventListener implements EventListener<ActivityAttendEvent> {

    private static final Logger log = LoggerFactory.getLogger(KuaishouActivityAttendEventListener.class);

    private final KuaishouFeedbackService kuaishouFeedbackService;

    public KuaishouActivityAttendEventListener(KuaishouFeedbackService kuaishouFeedbackService) {
        this.kuaishouFeedbackService = kuaishouFeedbackService;
    }

    /**
     * Events may be delivered concurrently. The listener itself holds only a final service
     * reference, so concurrent calls share no mutable state here.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(ActivityAttendEvent event) {
        try {
            kuaishouFeedbackService.doFeedback(event.getLog());
        } catch (RtbIntegrationException e) {
            log.error("{}: {}", e.getFailType(), e.getMessage());
        }
    }
}
