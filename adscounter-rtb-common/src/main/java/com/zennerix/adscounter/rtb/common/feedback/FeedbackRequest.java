package com.zennerix.adscounter.rtb.common.feedback;

import com.zennerix.adsprod.facade.ticket.rtb.PositionRtb;
import com.zennerix.openlog.sdk.KeyValueMap;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 回传请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FeedbackRequest {

    /**
     * 广告位 RTB 配置
     */
    private PositionRtb config;

    /**
     * DBFeedbackFetcher sets 1.
     */
    private Integer conversionLevel;

    private String conversionType;

    /**
     * 触发回传的日志
     */
    private KeyValueMap keyValueMap;

    /**
     * 回传给媒体的事件类型
     */
    private String eventType;

    private String referrer;

    private SmartConvType smartConvType;

    /**
     * 媒体的点击 id
     */
    private String clickId;

    private ActionType actionType;

    /**
     * DBFeedbackFetcher takes it from the recorded row.
     */
    private String adGroupId;
}
