/*
 * Passes every ad click event from the event bus to the shared feedback service with the CLICK
 * type; the feedback service decides whether the click is reported and logged.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou;

import com.zennerix.adscounter.rtb.conversion.openlog.inads.event.AdClickEvent;
import com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl.KuaishouUnitModelEventType;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * The bean gets an explicit name here, while the other listeners use Spring's default name for
 * their class.
 */
@Configuration("kuaishouUnitModelAdClickEventListener")
public class KuaishouAdClickEventListener implements EventListener<AdClickEvent> {
    private static final Logger log = LoggerFactory.getLogger(KuaishouAdClickEventListener.class);

    /**
     * This is the only collaborator, and it is final, so this listener keeps no mutable state of
     * its own.
     */
    private final KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService;

    public KuaishouAdClickEventListener(KuaishouUnitModelFeedbackService kuaishouUnitModelFeedbackService) {
        this.kuaishouUnitModelFeedbackService = kuaishouUnitModelFeedbackService;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdClickEvent event) {
        // Nothing is filtered here: the feedback service drops clicks whose tag id, media provider
        // or RTB type does not qualify.
        kuaishouUnitModelFeedbackService.feedback(event, KuaishouUnitModelEventType.CLICK);
    }
}
