package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.service.FeedbackService;
import com.zennerix.warcar.integration.listeners.AbstractBeanBus;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Configuration;

/**
 * Collects the RtbIntegration and FeedbackService beans, each keyed by its media.
 */
@Configuration
public class RtbIntegrationFactory extends AbstractBeanBus<Rtb, RtbIntegration> {

    private final Map<Rtb, FeedbackService> feedbackServices = new EnumMap<>(Rtb.class);

    public RtbIntegrationFactory(List<FeedbackService> feedbackServices) {
        // Services are keyed by their media. Two services for the same media leave only the later
        // one in the list.
        feedbackServices.forEach(service -> this.feedbackServices.put(service.rtb(), service));
    }

    @Override
    protected Class<RtbIntegration> getInstanceClazz() {
        return RtbIntegration.class;
    }

    @Override
    protected Rtb getKey(String beanName, RtbIntegration bean) {
        // Integrations are keyed by their media, not by bean name.
        return bean.rtb();
    }

    /**
     * @return the media's feedback service, null when none is registered
     */
    public FeedbackService getFeedbackService(Rtb rtb) {
        return feedbackServices.get(rtb);
    }
}
