/*
 * Reports a conversion by calling a callback URL carried in the feedback log, with no RTB
 * integration involved. feedback URL-decodes the log's "callback" value, sets its conversion_type
 * query parameter to the target type and issues a GET. The request uses a client built once per
 * instance with short timeouts. A blank callback or an I/O failure is logged, and the method then
 * returns normally.
 */
package com.zennerix.adscounter.ocpx.feedback.pangu;

import com.zennerix.adscounter.model.RtbMedia;
import com.zennerix.adscounter.ocpx.feedback.ConversionFeedback;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * <p>
 * Description: 盘古OCPX转化回传，请求callback链接并带上转化类型
 * </p>
 *
 */
@Configuration
public class PanguConversionFeedback implements ConversionFeedback {

    private static final Logger log = LoggerFactory.getLogger(PanguConversionFeedback.class);

    private static final String CONVERSION_TYPE = "conversion_type";
    private static final String CALLBACK = "callback";

    private final HttpClient httpClient;

    {
        httpClient = createHttpClient();
    }

    @Override
    public void feedback(KeyValueMap feedbackLog, String clickId, String targetType) {
        String callBack = feedbackLog.getFirst(CALLBACK);
        if (StringUtils.isBlank(callBack)) {
            log.error("callback is blank, feedbackLog: {}", feedbackLog);
            return;
        }
        callBack = UrlHelper.urlDecode(callBack);
        // replaceQueryParam drops any existing conversion_type values and adds the new one. For
        // example, a callback ending in ?a=1&conversion_type=0 with target type 3 becomes
        // ?a=1&conversion_type=3.
        String url = UriComponentsBuilder.fromUriString(callBack)
                .replaceQueryParam(CONVERSION_TYPE, targetType)
                .build().toString();
        HttpGet get = new HttpGet(url);
        try {
            httpClient.execute(get);
            log.info("pangu ocpx conversion success, url: {} ", url);
        } catch (IOException e) {
            log.error("execute: ", e);
        } finally {
            // Releasing in finally returns the pooled connection even when execute fails, so
            // repeated failures do not exhaust the client's pool.
            get.releaseConnection();
        }
    }

    @Override
    public RtbMedia rtbMedia() {
        return RtbMedia.PANGU;
    }

    private static CloseableHttpClient createHttpClient() {
        // The client waits at most 1 s to lease a pooled connection, 1 s to connect, and 2 s
        // between data packets once connected.
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(2000)
                .setConnectionRequestTimeout(1000)
                .setConnectTimeout(1000)
                .build();
        return HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
    }
}
