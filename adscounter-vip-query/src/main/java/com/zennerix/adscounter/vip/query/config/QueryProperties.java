package com.zennerix.adscounter.vip.query.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 淘粉吧订单接口配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "taofenba")
public class QueryProperties {

    /**
     * 订单查询接口地址
     */
    private String url;

    /**
     * 合作方id
     */
    private String partnerId;

    /**
     * 签名密钥
     */
    private String secret;
}
