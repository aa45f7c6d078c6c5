package com.zennerix.adscounter.model.overseas;

import lombok.Data;

/**
 * 海外媒体广告配置，以 JSON 存于 Redis
 */
@Data
public class OverseasAdvertMediaConfig {
    /**
     * 配置编号
     */
    private Long id;

    /**
     * 投放媒体
     */
    private String media;

    /**
     * 投放媒体渠道
     */
    private String mediaChannel;

    /**
     * 广告id（offerId）
     */
    private Long advertId;

    /**
     * 追踪链接，含 __CLICK_ID__、__SITE_ID__、__GAID__ 宏
     */
    private String trackingLink;

    /**
     * 来源类型
     */
    private String sourceType;

    /**
     * 目标类型
     */
    private String targetType;

    /**
     * sourceType与targetType的配置映射，如001:001
     */
    private String sourceTargetMapping;
}
