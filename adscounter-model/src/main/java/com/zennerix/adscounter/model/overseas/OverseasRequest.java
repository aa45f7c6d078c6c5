package com.zennerix.adscounter.model.overseas;

import lombok.Data;

/**
 * 来自海外媒体方的请求
 */
@Data
public class OverseasRequest {
    /**
     * 系统内配置的编号
     */
    private String conf_id;

    /**
     * clickID
     */
    private String click_id;

    /**
     * 广告标题
     */
    private String gaid;

    /**
     * 计划id
     */
    private String campaign_id;

    /**
     * 计划名称
     */
    private String campaign_name;

    /**
     * 子id
     */
    private String sub_id;

    /**
     * 网站id
     */
    private String site_id;
}
