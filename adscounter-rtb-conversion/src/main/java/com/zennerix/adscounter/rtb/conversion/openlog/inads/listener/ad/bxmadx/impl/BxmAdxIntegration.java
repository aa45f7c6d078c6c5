/*
 * Sends a conversion callback by HTTP GET to the URL that the ad log carries under "callback". It
 * appends transformType, taken from the request's event type, and ct, the current Unix time in
 * seconds. One pooled HttpClient, built in the constructor, serves every call. doFeedback returns
 * a success response only for HTTP 200, and null in every other case, including a blank callback
 * URL or an I/O error.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.bxmadx.impl;

import com.zennerix.adscounter.integration.utils.HttpClientUtils;
import com.zennerix.adscounter.rtb.common.Rtb;
import com.zennerix.adscounter.rtb.common.RtbIntegration;
import com.zennerix.adscounter.rtb.common.RtbIntegrationException;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackRequest;
import com.zennerix.adscounter.rtb.common.feedback.FeedbackResponse;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.http.OkHttpUtils;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BxmAdxIntegration implements RtbIntegration {

    private static final Logger log = LoggerFactory.getLogger(BxmAdxIntegration.class);

    /**
     * Created once and shared by every concurrent doFeedback call.
     */
    private final HttpClient httpClient;

    public BxmAdxIntegration() {
        this.httpClient = HttpClientUtils.createHttpClient(
            100, 100, 2000,
            2000, 2000);
    }

    @Override
    public Rtb rtb() {
        return Rtb.BXM_ADX;
    }

    public String getFeedbackUrl() {
        return "";
    }

    @Override
    public FeedbackResponse doFeedback(FeedbackRequest request) throws RtbIntegrationException {
        KeyValueMap keyValueMap = request.getKeyValueMap();

        String url = keyValueMap.getFirst("callback");
        if (StringUtils.isBlank(url)) {
            log.error("BxmAdxIntegration callbackUrl is null");
            return null;
        }
        Map<String, Object> params = Maps.newHashMap();

        params.put("transformType", request.getEventType());
        // Integer division drops the milliseconds, e.g. 1700000000500 ms gives 1700000000.
        params.put("ct", (System.currentTimeMillis() / 1000));

        url = OkHttpUtils.appendParams(url, params);
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;
        try {
            response = httpClient.execute(get);
            log.info("bxmAdxIntegration feedBack success, url: {} ", url);
        } catch (IOException e) {
            log.error("execute: ", e);
        } finally {
            // Runs whether execute succeeded or threw, so the connection goes back to the pool and
            // failed calls do not drain it.
            get.releaseConnection();
        }
        // response stays null when execute threw, and the null check keeps the status read from
        // failing; any status other than 200 also ends in null.
        if (Objects.nonNull(response) && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            return FeedbackResponse.ofSuccess();
        }

        return null;
    }

    public FeedbackResponse doFeedback(FeedbackRequest request, int status) throws RtbIntegrationException {
        return null;
    }
}
