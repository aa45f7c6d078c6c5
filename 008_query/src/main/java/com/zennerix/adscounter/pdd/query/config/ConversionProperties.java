package com.zennerix.adscounter.pdd.query.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 第三方属性配置类
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "conversion")
public class ConversionProperties {

    /**
     * openlog的域名
     */
    private String openLogDomain = "https://openlog.example";
}
