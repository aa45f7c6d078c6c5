/*
 * Gives the base bean bus the type ConversionFeedback and keys each such bean by the RtbMedia it
 * returns from rtbMedia(). The dispatcher's get(rtbMedia) lookup relies on that key.
 */
package com.zennerix.adscounter.ocpx.feedback;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.warcar.integration.listeners.AbstractBeanBus;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ConversionFeedbackFactory extends AbstractBeanBus<RtbMedia, ConversionFeedback> {


    protected Class<ConversionFeedback> getInstanceClazz() {
        return ConversionFeedback.class;
    }

    @Override
    protected RtbMedia getKey(String beanName, ConversionFeedback bean) {
        return bean.rtbMedia();
    }
}
