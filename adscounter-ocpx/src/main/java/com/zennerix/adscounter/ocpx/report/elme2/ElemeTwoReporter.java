/*
 * Sends a click record as an unsigned HTTP GET to a click-logging endpoint, implementing Reporter
 * for the Elemedjjc advertiser. report copies the click's action id, request id, campaign fields
 * and device identifiers into the query and sends it with the client built in the constructor.
 * Campaign fields the click lacks are replaced with placeholder macros. The response body and any
 * I/O error are only logged.
 */
package com.zennerix.adscounter.ocpx.report.elme2;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 饿了么自动化投放接口
 */
@Configuration
public class ElemeTwoReporter implements Reporter {
    private final static Logger log = LoggerFactory.getLogger(ElemeTwoReporter.class);

    /**
     * Shared by all report calls; the constructor sets millisecond timeouts of 1 s for pool and
     * connect and 2 s for socket reads.
     */
    private final HttpClient httpClient;

    private static final String URL = "https://o2o-ad-clicking.alibaba.com/logCenter/mediumClick";

    public ElemeTwoReporter() {
        //自定义超时时间
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000)
                .setConnectTimeout(1000)
                .build();
        this.httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
        // iOS when either idfa form is present; os is then 1, and 2 otherwise.
        boolean isIos = StringUtils.isNotBlank(clickLog.getFirst("idfa")) || StringUtils.isNotBlank(clickLog.getFirst("idfa_md5"));
        // bxmid is taken from the click rather than generated, and it labels both log lines for
        // this report.
        String requestId = clickLog.getFirst("bxmid");

        // Optional.ofNullable(...).orElse replaces only a null lookup, so an empty-string value is
        // sent unchanged. Example: a click with no rta_id sends rta_id=__RTA_ID__.
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(URL)
                .replaceQueryParam("action_id", clickLog.getFirst("click_id"))
                .replaceQueryParam("request_id", requestId)
                .replaceQueryParam("rta_id", Optional.ofNullable(clickLog.getFirst("rta_id")).orElse("__RTA_ID__"))
                .replaceQueryParam("adv_id", Optional.ofNullable(clickLog.getFirst("adv_id")).orElse("__ADVERTISER_ID__"))
                .replaceQueryParam("campaign_id", Optional.ofNullable(clickLog.getFirst("campaign_id")).orElse("__CAMPAIGN_ID__"))
                .replaceQueryParam("adid", Optional.ofNullable(clickLog.getFirst("adid")).orElse("__AD_ID__"))
                .replaceQueryParam("cid", Optional.ofNullable(clickLog.getFirst("cid")).orElse("__CID__"))
                .replaceQueryParam("os", isIos ? 1 : 2)
                .replaceQueryParam("imei", getDefault(clickLog.getFirst("imei")))
                .replaceQueryParam("imei_md5", getDefault(clickLog.getFirst("imei_md5")))
                .replaceQueryParam("oaid", getDefault(clickLog.getFirst("oaid")))
                .replaceQueryParam("oaid_md5", getDefault(clickLog.getFirst("oaid_md5")))
                .replaceQueryParam("android_id", getDefault(clickLog.getFirst("androidid")))
                .replaceQueryParam("android_id_md5", getDefault(clickLog.getFirst("androidid_md5")))
                .replaceQueryParam("idfa", getDefault(clickLog.getFirst("idfa")))
                .replaceQueryParam("idfa_md5", getDefault(clickLog.getFirst("idfa_md5")))
                .replaceQueryParam("callback_url", UrlHelper.urlEncode(bxmFeedbackUrl))
                .replaceQueryParam("action_type", 1)
                .replaceQueryParam("mts", System.currentTimeMillis())
                // 从点击链接中解析，缺省时使用宏占位
                .replaceQueryParam("medium_source", Optional.ofNullable(clickLog.getFirst("medium_source")).orElse("__MEDIUM_SOURCE__"));

        // build() does not encode, so callback_url was encoded by hand above to stay a single
        // parameter value.
        String reqUrl = uriComponentsBuilder.build().toString();
        HttpGet get = new HttpGet(reqUrl);
        try {
            log.info("{} - eleme2 reporting: {}", requestId, reqUrl);
            HttpResponse res = this.httpClient.execute(get);
            String body = EntityUtils.toString(res.getEntity());
            log.info("{} - eleme2 response: {}", requestId, body);
        } catch (IOException e) {
            // I/O errors are logged by message and the method returns normally; finally releases
            // the connection in both the success and the failure case.
            log.error("{} - eleme2 report occur exception: {}", requestId, e.getMessage());
            return;
        } finally {
            get.releaseConnection();
        }
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.Elemedjjc;
    }
}
