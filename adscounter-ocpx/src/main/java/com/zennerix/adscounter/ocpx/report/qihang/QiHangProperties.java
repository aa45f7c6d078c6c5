package com.zennerix.adscounter.ocpx.report.qihang;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * QiHang 上报配置
 */
@Data
@ConfigurationProperties(prefix = "report.qihang")
public class QiHangProperties {

    /**
     * 上报地址
     */
    private String url;
}
