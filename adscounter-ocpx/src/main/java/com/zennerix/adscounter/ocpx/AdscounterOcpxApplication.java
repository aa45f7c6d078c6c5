package com.zennerix.adscounter.ocpx;

import com.zennerix.adscounter.api.autoconfigure.OpenLogClientAutoConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * oCPX: Meituan oCPS and overseas routes, click logs to advertisers, feedback logs to media.
 */
@SpringBootApplication
@Import(OpenLogClientAutoConfiguration.class)
public class AdscounterOcpxApplication {

    public static void main(String[] args) {
        // Component scanning covers only this package and below, so the api.autoconfigure
        // configuration comes in through the @Import above.
        SpringApplication.run(AdscounterOcpxApplication.class, args);
    }
}
