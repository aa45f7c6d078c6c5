package com.zennerix.adscounter.youku;

import com.zennerix.adscounter.api.autoconfigure.OpenLogClientAutoConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * Claims Youku benefits.
 */
@SpringBootApplication
@Import(OpenLogClientAutoConfiguration.class)
public class AdscounterYoukuApplication {

    public static void main(String[] args) {
        SpringApplication.run(AdscounterYoukuApplication.class, args);
    }
}
