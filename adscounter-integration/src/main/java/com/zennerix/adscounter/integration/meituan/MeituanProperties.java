/*
 * Binds the integration.meituan settings: the default endpoints for click and exposure reports and
 * a grocery-channel click endpoint.
 */
package com.zennerix.adscounter.integration.meituan;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "integration.meituan")
public class MeituanProperties {

    private String reportClickUrl = "https://apimobile.meituan.com/prom/v2/verify";

    private String reportExposureUrl = "https://apimobile.meituan.com/prom/v2/action_monitor";

    private String youXuanReportClickUrl = "https://grocery-channel-api.meituan.com/prom/v2/verify";

    /**
     * Sizes both connection limits of the report HTTP pool.
     */
    private Integer httpConcurrentRequest = 400;
}
