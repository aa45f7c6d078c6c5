/*
 * Sends one conversion per click as a signed JSON POST to the configured URL. The body is built
 * from the click log's OAID, channel, media name and track type. An HTTP status other than 200, or
 * a reply whose returncode is not 0, raises ReportFailException. A click with no OAID in any form
 * is skipped and only logged.
 */
package com.zennerix.adscounter.ocpx.report.qczj;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.exception.ReportFailException;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.UUIDHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

@Configuration
@EnableConfigurationProperties(QczjProperties.class)
public class QczjReport implements Reporter {
    private static final Logger log = LoggerFactory.getLogger(QczjReport.class);

    private final HttpClient httpClient;
    private final QczjProperties properties;

    public QczjReport(QczjProperties properties) {
        // Waits at most 1 s to lease a pooled connection and 1 s to connect, but allows 10 s for
        // the response.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(10000)
                .setConnectTimeout(1000)
                .build();
        this.httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        this.properties = properties;
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // 请求ID 根据此ID区分
        params.put("requestId", UUIDHelper.generate());
        // 时间戳 毫秒值
        params.put("requestTime", System.currentTimeMillis());
        // oaid
        String oaid = clickLog.getFirst("oaid");
        // Falls back to the hashed OAID, which is then sent in the same "oaid" field and signed as
        // it is.
        if (StringUtils.isBlank(oaid)) {
            oaid = clickLog.getFirst("oaid_md5");
        }
        // With neither field present, the method returns normally without throwing, so no request
        // is made.
        if (StringUtils.isBlank(oaid)) {
            log.warn("qczjReport oaid is null");
            return;
        }
        params.put("oaid", oaid);
        // 唯一标识(老友接入方)“org.xxx.xxx.xxx
        params.put("channel", clickLog.getFirst("channel"));
        // 媒体名称（老友下发的爱奇艺）aiqiyi
        params.put("mediaName", clickLog.getFirst("mediaName"));
        // 1 激活; 2:购买
        String trackType = clickLog.getFirst("trackType");
        // trackType "1" maps to eventType "2" (purchase). Any other value, including a missing
        // one, maps to "1" (activation).
        params.put("eventType", "1".equals(trackType) ? "2" : "1");

        // 签名
        params.put("sign", sign(params));

        // The signature has to be added before this point, because the JSON below is serialised
        // from params as it stands.
        HttpPost post = new HttpPost(properties.getUrl());
        post.addHeader("Content-Type", "application/json;charset=UTF-8");
        post.setEntity(new StringEntity(JsonHelper.convert(params), StandardCharsets.UTF_8));
        try {
            HttpResponse response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpStatus.OK.value()) {
                throw new ReportFailException(String.format("响应失败，statusCode:%s", response.getStatusLine().getStatusCode()));
            }
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            Res res = JsonHelper.convert(body, Res.class);
            if (!res.isTarget()) {
                throw new ReportFailException(String.format("上报失败，message:%s", res.getMessage()));
            }
        } finally {
            // Aborting in finally frees the connection whether the call succeeded or threw.
            post.abort();
        }

    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.Qczj;
    }

    /**
     * Joins secret + requestId + requestTime + oaid + channel with no separators and returns the
     * lower-case MD5 hex. mediaName and eventType are not signed. A missing channel is appended as
     * the text "null", because StringBuilder.append(Object) writes that for null.
     */
    private String sign(Map<String, Object> params) {
        StringBuilder query = new StringBuilder(properties.getSecret());
        query.append(params.get("requestId"));
        query.append(params.get("requestTime"));
        query.append(params.get("oaid"));
        query.append(params.get("channel"));
        return DigestUtils.md5Hex(query.toString());
    }

    @Data
    private static class Res {
        /**
         * Starts at -1 so that a reply without a returncode counts as a failure.
         */
        private Integer returncode = -1;
        private String message;

        public boolean isTarget() {
            return returncode == 0;
        }
    }

}
