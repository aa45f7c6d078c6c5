/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.integration.eventbus;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Gives every program an EventPark.
 */
@Configuration
public class EventParkAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public EventPark eventPark() {
        return new EventPark();
    }
}
