package com.zennerix.adscounter.vip.query.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 转化上报配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "conversion")
public class ConversionProperties {

    /**
     * 转化上报地址（GET，参数 mt、bxmid、conversion_type）
     */
    private String url;
}
