package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 快手单元模型上报配置
 */
@Data
@ConfigurationProperties(prefix = "kuaishou.unit-model")
public class KuaishouUnitModelProperties {

    /**
     * 上报地址（POST JSON）
     */
    private String url;
}
