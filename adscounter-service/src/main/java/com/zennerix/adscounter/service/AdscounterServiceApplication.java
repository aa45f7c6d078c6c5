package com.zennerix.adscounter.service;

import com.zennerix.adscounter.integration.adsmanager.AdsmanagerServiceImpl;
import com.zennerix.adscounter.integration.impl.UserIntegration;
import com.zennerix.adscounter.integration.impl.UserMappingIntegrationImpl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * The counter service: INADS conversion counts, ticket counters and listeners, the hourly vision
 * upload and the SSP user data route. service.openlog.pangu, an older version of the openlog
 * program's pangu consumers, stays unregistered.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableScheduling
@Import({AdsmanagerServiceImpl.class, UserIntegration.class, UserMappingIntegrationImpl.class})
@ComponentScan(basePackages = {"com.zennerix.adscounter.service", "com.zennerix.adsprod.counter"},
        excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX, pattern = "com\\.zennerix\\.adscounter\\.service\\.openlog\\.pangu\\..*"))
public class AdscounterServiceApplication {

    // The scan also covers com.zennerix.adsprod.counter. The three integration classes sit outside
    // both scanned packages, so only the @Import puts them in the context. The regex excludes
    // everything under service.openlog.pangu from the scan.
    public static void main(String[] args) {
        SpringApplication.run(AdscounterServiceApplication.class, args);
    }
}
