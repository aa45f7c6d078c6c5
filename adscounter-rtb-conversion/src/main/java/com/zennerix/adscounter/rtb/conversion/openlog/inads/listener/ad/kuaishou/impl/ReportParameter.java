/*
 * Carries the source log and, once a report is attempted, the request body, response body and URL;
 * Lombok generates chained setters that return the instance.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl;

import com.zennerix.openlog.sdk.KeyValueMap;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true, prefix = "")
public class ReportParameter {

    private KeyValueMap keyValueMap;

    /**
     * 请求参数
     */
    private String reqBody;

    /**
     * 响应信息
     */
    private String resBody;

    /**
     * 请求url
     */
    private String requestUri;
}
