package com.zennerix.adscounter.ocpx.openlog.listener;

import com.zennerix.adscounter.ocpx.feedback.ConversionFeedbackDispatcher;
import com.zennerix.adscounter.ocpx.openlog.event.ConversionFeedbackEvent;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.springframework.context.annotation.Configuration;

/**
 * Consumes oCPX feedback logs and sends each conversion to the media's callback.
 */
@Configuration
public class ConversionFeedbackEventListener implements EventListener<ConversionFeedbackEvent> {

    private final ConversionFeedbackDispatcher conversionFeedbackDispatcher;

    public ConversionFeedbackEventListener(ConversionFeedbackDispatcher conversionFeedbackDispatcher) {
        this.conversionFeedbackDispatcher = conversionFeedbackDispatcher;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(ConversionFeedbackEvent event) {
        conversionFeedbackDispatcher.dispatch(event);
    }
}
