/*
 * Starts the Spring application with Feign clients enabled and registers a single OpenLogClient
 * bean, built with the builder's default settings, for other components to inject.
 */
package com.zennerix.adscounter.pdd.query;

import com.zennerix.openlog.extension.client.HttpClientOpenLogClient;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.warcar.configure.spring.SpringBootEnvironmentListener;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@EnableFeignClients
public class AdscounterPddQueryApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(AdscounterPddQueryApplication.class);
        // The listener is added before run so that it receives the environment events fired during
        // startup.
        application.addListeners(new SpringBootEnvironmentListener());
        application.run(args);
    }

    @Bean
    public OpenLogClient openLogClient() {
        return HttpClientOpenLogClient.builder().build();
    }

}
