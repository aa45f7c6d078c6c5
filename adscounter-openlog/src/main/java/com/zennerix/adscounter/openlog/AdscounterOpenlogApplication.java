package com.zennerix.adscounter.openlog;

import com.zennerix.adscounter.api.autoconfigure.OpenLogClientAutoConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Consumes the pangu logs: win logs from shows and clicks, algorithm logs into Redis.
 */
@SpringBootApplication
@Import(OpenLogClientAutoConfiguration.class)
public class AdscounterOpenlogApplication {

    /**
     * OpenLogClientAutoConfiguration is imported explicitly, alongside the component scan of this
     * package.
     */
    public static void main(String[] args) {
        SpringApplication.run(AdscounterOpenlogApplication.class, args);
    }
}
