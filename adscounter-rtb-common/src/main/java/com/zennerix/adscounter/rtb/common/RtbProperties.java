package com.zennerix.adscounter.rtb.common;

import java.util.EnumMap;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * RTB 配置
 */
@Data
@ConfigurationProperties(prefix = "rtb")
public class RtbProperties {

    /**
     * OpenLog 上报地址
     */
    private String openLogRequestDomain;

    /**
     * 媒体回传地址，用于请求中不带回传地址的媒体（如 kuaishou、oppo-ocpx）
     */
    private Map<Rtb, String> feedbackUrls = new EnumMap<>(Rtb.class);
}
