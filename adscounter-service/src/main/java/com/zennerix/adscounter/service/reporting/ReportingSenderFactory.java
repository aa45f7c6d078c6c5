/*
 * Registers ReportingSender beans with AbstractBeanBus and keys each by the string from its
 * getType. That is how "default" and "macros" senders can be looked up by type name, and
 * getInstanceClazz tells the bus which bean type to collect.
 */
package com.zennerix.adscounter.service.reporting;

import com.zennerix.warcar.integration.listeners.AbstractBeanBus;

import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportingSenderFactory extends AbstractBeanBus<String, ReportingSender> {

    protected Class<ReportingSender> getInstanceClazz() {
        return ReportingSender.class;
    }

	@Override
	protected String getKey(String beanName, ReportingSender bean) {
		return bean.getType();
	}
	
}
