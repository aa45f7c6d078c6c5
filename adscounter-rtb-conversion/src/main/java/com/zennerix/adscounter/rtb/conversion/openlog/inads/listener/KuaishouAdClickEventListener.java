/*
 * Sends the log of each ad-click event to the Kuaishou feedback service. A failed feedback is
 * logged and then dropped, with no retry or fallback storage.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener;

import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.service.KuaishouFeedbackService;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 快手点击事件监听器
 *
 */
@Configuration
public class KuaishouAdClickEventListener implements EventListener<AdClickEvent> {

    private static final Logger log = LoggerFactory.getLogger(KuaishouAdClickEventListener.class);

    private final KuaishouFeedbackService kuaishouFeedbackService;

    public KuaishouAdClickEventListener(KuaishouFeedbackService kuaishouFeedbackService) {
        this.kuaishouFeedbackService = kuaishouFeedbackService;
    }

    /**
     * Subscribed for concurrent delivery. The only field is a final reference, so parallel clicks
     * do not contend on this listener's state.
     */
    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdClickEvent event) {
        try {
            kuaishouFeedbackService.doFeedback(event.getLog());
        } catch (RtbIntegrationException e) {
            log.error("{}: {}", e.getFailType(), e.getMessage());
        }
    }

}
