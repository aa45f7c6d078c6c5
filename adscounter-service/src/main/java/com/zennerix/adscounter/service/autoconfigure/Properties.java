package com.zennerix.adscounter.service.autoconfigure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from the global.* settings, so openLogRequestDomain is read from
 * global.openLogRequestDomain.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "global")
public class Properties {

    /**
     * openlog的域名
     */
    private String openLogRequestDomain;
}
