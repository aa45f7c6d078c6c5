package com.zennerix.adscounter.ocpx.report.qczj;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Qczj 上报配置
 */
@Data
@ConfigurationProperties(prefix = "report.qczj")
public class QczjProperties {

    /**
     * 上报地址
     */
    private String url;

    /**
     * 签名密钥
     */
    private String secret;
}
