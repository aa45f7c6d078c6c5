/*
 * Settings bound under integration.didi; reportClickUrl holds the report endpoint and can be
 * overridden from configuration.
 */
package com.zennerix.adscounter.integration.didi;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "integration.didi")
public class DidiProperties {

    /**
     * 上报路径
     */
    private String reportClickUrl = "https://gungnir.xiaojukeji.com/data-ingestion/api/collect-common-cpa";

}
