package com.zennerix.adscounter.model.overseas;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * 针对海外媒体点击上报，缓存包含较多转化相关的内容
 */
@Data
@Builder
@AllArgsConstructor
public class OverseasClickCache {
    /**
     * clickid，全局唯一
     */
    private String clickId;

    /**
     * 投放媒体
     */
    private String media;

    /**
     * 投放媒体渠道
     */
    private String mediaChannel;

    /**
     * 请求来源，包含userAgent、cookie、referer信息，采用json格式
     */
    private String referer;

    /**
     * 转化配置编号，系统内部编号
     */
    private String confId;

    /**
     * 广告id,一般是上报搜集到的advertise字段,或解析广告标题生成，或对广告标题md5
     */
    private String gaid;

    /**
     * 计划id，一般是o字段
     */
    private String campaignId;

    /**
     * 计划名称，如果未上报计划名称，则直接存取计划id的值
     */
    private String campaignName;

    /**
     * 子id，一般是oid字段
     */
    private String subId;

    /**
     * 来源类型，需要根据媒体规则进行动态解析
     */
    private String sourceType;

    /**
     * 目标类型，需要根据媒体规则进行动态解析
     */
    private String targetType;

    /**
     * sourceType与targetType的配置映射，如001:001
     */
    private String sourceTargetMapping;

    /**
     * offerId，表示此次点击背后的转化编号，具备唯一性，一次转化只需要进行一次处理并上报
     */
    private String offerId;
}
