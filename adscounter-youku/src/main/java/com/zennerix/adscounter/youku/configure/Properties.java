package com.zennerix.adscounter.youku.configure;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from youku.* keys, e.g. youku.open-log-domain and youku.url, as OrderRouteTest sets them.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "youku")
public class Properties {

    /**
     * openlog的域名
     */
    private String openLogDomain;

    /**
     * 优酷权益发放接口地址
     */
    private String url;
}
