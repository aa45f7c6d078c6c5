/*
 * Sends one report to Meituan as an HTTP GET, with the non-blank request fields and the extend
 * entries as the query of reportUrl, and returns true only when the JSON reply, read as a
 * MeituanResponse, says success. One pooled HttpClient, built in the constructor, serves every
 * call. A given feedback is called at most once per report, with the reply or, after an exception,
 * with a null reply and that exception.
 */
package com.zennerix.adscounter.integration.meituan;

import com.zennerix.warcar.utils.JsonHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

public class MeituanIntegrationImpl implements MeituanIntegration {

    private static final Logger log = LoggerFactory.getLogger(MeituanIntegrationImpl.class);

    private final HttpClient httpClient;

    public MeituanIntegrationImpl(MeituanProperties meituanProperties) {
        // Times are in milliseconds: up to 1s to lease a pooled connection, 1s to connect and 2s
        // of silence while reading.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000)
                .setConnectTimeout(1000)
                .build();
        // The per-route and total limits share httpConcurrentRequest, so with the default 400 and
        // one report host, all 400 connections may go to that host.
        this.httpClient = HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .setMaxConnPerRoute(meituanProperties.getHttpConcurrentRequest())
                .setMaxConnTotal(meituanProperties.getHttpConcurrentRequest())
                .build();
    }

    @Override
    public boolean report(MeituanRequest request) {
        return report(request, null);
    }

    @Override
    public boolean report(MeituanRequest request, MeituanFeedback feedback) {
        String reqId = RandomStringUtils.randomAlphanumeric(8);

        MultiValueMap<String, String> param = new LinkedMultiValueMap<>();
        put(param, "source", request.getSource());
        put(param, "app_type", StringUtils.lowerCase(request.getAppType()));
        put(param, "md5_imei", request.getImeiMd5());
        put(param, "md5_idfa", request.getIdfaMd5());
        put(param, "md5_oaid", request.getOaidMd5());
        put(param, "oaid", request.getOaid());
        put(param, "feedback_url", request.getFeedbackUrl());

        Map<String, String> extend = request.getExtend();
        if (MapUtils.isNotEmpty(extend)) {
            // These are added after the fixed fields, so a key equal to one of them, such as
            // source, makes that parameter appear twice.
            extend.forEach((key, value) -> put(param, key, value));
        }
        // Any query already in reportUrl is replaced. This runs before the try block, so a failure
        // here reaches the caller and the feedback is not called.
        String url = UriComponentsBuilder.fromUriString(request.getReportUrl()).replaceQueryParams(param).build().toString();
        HttpGet httpGet = null;
        HttpResponse response = null;
        // This is set before feedback.call, so an exception thrown by the feedback itself does not
        // lead to a second call from the catch block.
        boolean fedBack = false;
        try {
            if (log.isDebugEnabled()) {
                log.debug("Meituan: {} request {}", reqId, url);
            }

            httpGet = new HttpGet(url);
            response = httpClient.execute(httpGet);

            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (log.isDebugEnabled()) {
                log.debug("Meituan: {} response {}", reqId, body);
            }
            MeituanResponse res = JsonHelper.convert(body, MeituanResponse.class);

            if (Objects.nonNull(feedback)) {
                fedBack = true;
                feedback.call(request, res, url, null);
            }
            // A body that converts to null is a failed report; the feedback has had it already.
            return Objects.nonNull(res) && res.isSuccess();
        } catch (Exception e) {
            log.warn("Meituan: {} {}", reqId, e.getMessage());
            if (Objects.nonNull(feedback) && !fedBack) {
                feedback.call(request, null, url, e);
            }
            return false;
        } finally {
            // Draining the entity and releasing the request return the connection to the pool;
            // otherwise it stays leased and the limited pool runs dry.
            if (response != null) {
                try {
                    EntityUtils.consume(response.getEntity());
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
            }
            if (httpGet != null) {
                httpGet.releaseConnection();
            }
        }
    }

    private void put(MultiValueMap<String, String> param, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            param.add(name, value);
        }
    }
}
