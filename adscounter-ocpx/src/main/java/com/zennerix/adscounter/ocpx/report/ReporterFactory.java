/*
 * Collects every Reporter bean through AbstractBeanBus and keys it by its rtbAdvertiser, so
 * ReporterDispatcher can look up the reporter for an advertiser.
 */
package com.zennerix.adscounter.ocpx.report;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.warcar.integration.listeners.AbstractBeanBus;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ReporterFactory extends AbstractBeanBus<RtbAdvertiser, Reporter> {
    @Override
    protected Class<Reporter> getInstanceClazz() {
        return Reporter.class;
    }

    @Override
    protected RtbAdvertiser getKey(String beanName, Reporter bean) {
        return bean.rtbAdvertiser();
    }
}
