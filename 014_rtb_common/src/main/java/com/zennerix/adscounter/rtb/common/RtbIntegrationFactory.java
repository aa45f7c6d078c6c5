package com.zennerix.adscounter.rtb.common;

import com.zennerix.adscounter.rtb.common.service.FeedbackService;
import com.zennerix.warcar.integration.listeners.AbstractBeanBus;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

/**
 * Collects the RtbIntegration and FeedbackService beans, each keyed by its media.
 */
@Configuration
public class RtbIntegrationFactory extends AbstractBeanBus<Rtb, RtbIntegration> {

    private final AbstractBeanBus<Rtb, FeedbackService> feedbackServices = new AbstractBeanBus<Rtb, FeedbackService>() {
        @Override
        protected Class<FeedbackService> getInstanceClazz() {
            return FeedbackService.class;
        }

        @Override
        protected Rtb getKey(String beanName, FeedbackService bean) {
            return bean.rtb();
        }
    };

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        super.setApplicationContext(applicationContext);
        feedbackServices.setApplicationContext(applicationContext);
    }

    @Override
    protected Class<RtbIntegration> getInstanceClazz() {
        return RtbIntegration.class;
    }

    @Override
    protected Rtb getKey(String beanName, RtbIntegration bean) {
        return bean.rtb();
    }

    /**
     * @return the media's feedback service, null when none is registered
     */
    public FeedbackService getFeedbackService(Rtb rtb) {
        return feedbackServices.get(rtb);
    }
}
