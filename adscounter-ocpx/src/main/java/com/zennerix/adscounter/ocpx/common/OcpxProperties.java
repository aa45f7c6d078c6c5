package com.zennerix.adscounter.ocpx.common;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * oCPX 配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "ocpx")
public class OcpxProperties {

    /**
     * 日志消费者id
     */
    private String consumerId;

    /**
     * openlog的域名
     */
    private String openLogRequestDomain;

    /**
     * 对外的openlog域名，回传地址用
     */
    private String openLogRequestOutDomain;
}
