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

    /**
     * 多多进宝增量订单接口地址
     */
    private String pddUrl;

    /**
     * 多多进宝 client_id
     */
    private String pddClientId;

    /**
     * 多多进宝 client_secret
     */
    private String pddClientSecret;

    /**
     * 查询最近多少分钟内更新的订单
     */
    private int pddLookBackMinutes = 30;
}
