/*
 * Turns one log record into a JSON report for the ad platform and posts it to the configured URL.
 * It checks in order: the refer URL, its rtb_ext query parameter, the account_id inside that JSON,
 * and at least one usable device id. The first failed check throws IllegalArgumentException, and
 * nothing is sent. Values equal to a listed unreplaced macro count as missing. After the POST it
 * writes the request body, response body and URL into the caller's ReportParameter, which the
 * feedback service then logs.
 */
package com.zennerix.adscounter.rtb.conversion.openlog.inads.listener.ad.kuaishou.impl;

import com.zennerix.adscounter.integration.utils.HttpClientUtils;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.UrlHelper;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Stream;

import lombok.Data;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 反馈处理
 */
@Configuration
public class KuaishouUnitModelIntegration {

    private final static Logger log = LoggerFactory.getLogger(KuaishouUnitModelIntegration.class);

    /**
     * Supplies the target URL, used both for the POST and for the recorded request_uri.
     */
    private final KuaishouUnitModelProperties properties;

    /**
     * Built once in the constructor and shared by every concurrent report.
     */
    private final HttpClient httpClient;

    /**
     * 未替换的宏，视为非法参数
     */
    private final Set<String> macroSet = Sets.newHashSet(
            "__IMEI2__", "__ACCOUNTID__",

            "__OAID2__", "__ANDROIDID2__", "__IDFA2__");

    public KuaishouUnitModelIntegration(KuaishouUnitModelProperties properties) {
        this.properties = properties;
        this.httpClient = HttpClientUtils.createHttpClient(100, 100,
                2000, 2000,
                2000);
    }

    /**
     * 上报
     *
     * @param keyValueMap 原始日志
     * @param eventType   上报事件类型
     */
    public void feedback(KeyValueMap keyValueMap,
                         KuaishouUnitModelEventType eventType,
                         ReportParameter reportParameter) {

        // 获取 rtb_ext 内置参数，寻找其中的 account_id
        String refer = keyValueMap.getFirst("refer");

        // 看是否拥有 refer
        if (StringUtils.isBlank(refer)) {
            // Each check below throws instead of returning; the caller records the message as
            // res_body and skips the network call.
            throw new IllegalArgumentException("refer cannot be null");
        }

        // 构建 refer uri
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(refer);

        // 获取 rtb_ext 内置参数
        String rtbExt = builder.build().getQueryParams().getFirst("rtb_ext");
        // The query value comes back still percent-encoded, so it is URL-decoded before JSON
        // parsing: rtb_ext=%7B%22account_id%22%3A%2212%22%7D decodes to {"account_id":"12"},
        // giving account id "12".
        if (StringUtils.isBlank(rtbExt)) {
            throw new IllegalArgumentException("rtbExt cannot be null");
        }

        // 转为快手媒体内置参数
        RtbExtObject rtbExtObject = JsonHelper.convert(UrlHelper.urlDecode(rtbExt),
                RtbExtObject.class);

        // A null conversion result is treated like a missing rtb_ext.
        if (rtbExtObject == null) {
            throw new IllegalArgumentException("rtbExtObject cannot be null");
        }

        // 反馈手上是否拥有 account_id
        String accountId = rtbExtObject.getAccount_id();
        // An account_id that still equals an unreplaced macro such as __ACCOUNTID__ counts as
        // absent.
        if (StringUtils.isBlank(accountId) || macroSet.contains(accountId)) {
            throw new IllegalArgumentException("accountId cannot be null");
        }

        // 必传一个 imei_md5/idfa_md5/oaid/androidid_md5
        String imeiMd5 = keyValueMap.getFirst("imei_md5");
        // All four ids are read and later sent exactly as read, blank or not; only the check below
        // ignores blank and macro values.
        String idfaMd5 = keyValueMap.getFirst("idfa_md5");
        String oaid = keyValueMap.getFirst("oaid");
        String androidIdMd5 = keyValueMap.getFirst("androidid_md5");

        // 是否至少存在一个
        boolean isValid = Stream.of(imeiMd5, idfaMd5, oaid, androidIdMd5)
                .anyMatch(param -> {
                    // 非空且没有问题的
                    return StringUtils.isNotBlank(param) && !macroSet.contains(param);
                });

        // Example: imei_md5 "__IMEI2__" with the other three blank fails here, while adding any
        // real oaid lets the report proceed.
        if (!isValid) {
            throw new IllegalArgumentException("设备号至少需要一个");
        }

        // 构建上报请求
        Request request = new Request()
                .setAccountMd5(accountId)
                .setEventType(eventType.getType())
                .setEventTime(System.currentTimeMillis())
                .setImeiMd5(imeiMd5)
                .setIdfaMd5(idfaMd5)
                .setOaid(oaid)
                .setAndroididMd5(androidIdMd5);

        // 上报
        String entity = JsonHelper.convert(request);
        // The same configured URL is recorded as request_uri in the finally block.
        HttpPost post = new HttpPost(properties.getUrl());
        post.setEntity(new StringEntity(entity, StandardCharsets.UTF_8));

        // 设置请求头
        post.addHeader("Content-Type", "application/json;charset=UTF-8");

        // 请求ID
        String requestId = RandomStringUtils.randomAlphanumeric(8);
        // The random id only pairs the request and response debug lines; it is not sent with the
        // request.
        if (log.isDebugEnabled()) {
            log.debug("[kuaishou-unit-model] - {} - request body: {}",
                    requestId,
                    entity);
        }

        // Stays null if the call fails, so the record then has no response body.
        String body = null;
        try {
            // 执行网络请求
            HttpResponse res = httpClient.execute(post);

            // Any HTTP status is accepted here; the body is recorded as it is returned.
            body = EntityUtils.toString(res.getEntity());
            if (log.isDebugEnabled()) {
                log.debug("{} - response: {}", requestId, body);
            }
        } catch (IOException e) {
            log.error("网络错误", e);
            // The finally block still runs before this return, so the request body and URL are
            // recorded with a null response, and the caller logs the record as usual.
            return;
        } finally {
            // This always runs: on success, after an IOException, and when any other exception
            // leaves the call, so the three fields are always set once the POST is attempted.
            post.releaseConnection();
            reportParameter.setReqBody(entity);
            reportParameter.setResBody(body);
            reportParameter.setRequestUri(properties.getUrl());
        }
    }

    /**
     * rtb_ext 封装
     */
    @Data
    public static class RtbExtObject {

        /**
         * 账户信息
         */
        private String account_id;
    }
}
