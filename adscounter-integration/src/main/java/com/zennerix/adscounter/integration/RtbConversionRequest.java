/*
 * Carries the input of a conversion call. Lombok generates its builder, getters, setters, equals,
 * hashCode and toString, so no fields have hand-written accessors.
 */
package com.zennerix.adscounter.integration;

import com.zennerix.adscounter.model.EffectEndpoint;
import com.zennerix.openlog.sdk.KeyValueMap;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Builder
@Data
@ToString
@Deprecated
public class RtbConversionRequest {

    @Deprecated
    private EffectEndpoint endpoint;
    private KeyValueMap keyValueMap;
    //服务器转化链接
    private String requestUrl;
    //事件类型
    private String eventType;
    //点击ID
    private String clickId;
    private String referrer;
    //body参数
    private String requestBody;
}
