/*
 * Configuration bound from integration.yoqu properties, with Lombok generating the accessors;
 * every field has a literal default that is used when its property is not set.
 */
package com.zennerix.adscounter.integration.yoqu;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "integration.yoqu")
public class YoquProperties {

    /**
     * 请求地址
     */
    private String url = "https://cpa-partner.example/cpa/media";

    private String adAgent = "YOUR_AD_AGENT";

    private String chainCode = "YOUR_CHAIN_CODE";

    private String adid = "YOUR_ADID";

    private String advertisingSpaceId = "YOUR_ADVERTISING_SPACE_ID";

    private String taskId = "YOUR_TASK_ID";

    private String channel = "YOUR_CHANNEL";

}
