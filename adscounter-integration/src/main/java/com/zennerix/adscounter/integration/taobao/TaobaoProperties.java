/*
 * Binds integration.taobao settings: a default click-report URL and the HTTP connection pool size.
 */
package com.zennerix.adscounter.integration.taobao;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "integration.taobao")
public class TaobaoProperties {
    private String reportClickUrl = "https://wcp.taobao.com/adstrack/track.json";
    /**
     * Used for both the per-route and the total connection limits.
     */
    private Integer httpConcurrentRequest = 200;
}
