package com.zennerix.adscounter.temp.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

/**
 * Registers TempProperties as a bean here, so it needs no component annotation of its own;
 * removing this leaves its settings unbound.
 */
@SpringBootApplication
@EnableConfigurationProperties(TempProperties.class)
public class AdscounterTempSchedulerApplication {
    private static final Logger log = LoggerFactory.getLogger(AdscounterTempSchedulerApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(AdscounterTempSchedulerApplication.class, args);
    }

}
