/*
 * Registers one OpenLogClient bean, an HttpClientOpenLogClient made by the builder with no options
 * set.
 */
package com.zennerix.adscounter.api.autoconfigure;

import com.zennerix.openlog.extension.client.HttpClientOpenLogClient;
import com.zennerix.openlog.extension.client.OpenLogClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OpenLogClientAutoConfiguration {

    /**
     * Spring calls this once and injects the same singleton instance wherever OpenLogClient is
     * needed.
     */
    @Bean
    public OpenLogClient openLogClient() {
        return HttpClientOpenLogClient.builder().build();
    }
}
