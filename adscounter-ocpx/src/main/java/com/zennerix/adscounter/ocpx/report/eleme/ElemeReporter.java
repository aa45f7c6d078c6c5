/*
 * Sends a click record as a signed HTTP GET to a click-monitoring endpoint, implementing Reporter
 * for the Eleme advertiser. report first checks that task_id, propagation_site and task_type are
 * present, then builds the query from device identifiers and fixed values. It signs the built URL
 * with an MD5 of the URL plus a salt and sends it with the client created in the constructor.
 * Missing fields and I/O errors are logged, and the method returns without throwing.
 */
package com.zennerix.adscounter.ocpx.report.eleme;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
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
import org.springframework.context.annotation.Configuration;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
public class ElemeReporter implements Reporter {
    private final static Logger log = LoggerFactory.getLogger(ElemeReporter.class);

    /**
     * One client is shared by all report calls, so every request uses the constructor's timeouts.
     */
    private final HttpClient httpClient;

    private static final String URL = "https://alsc-ug-monitor-callback.alibaba.com/streamMonitor/click";
    /**
     * Used as the signing salt whenever the click carries no salt of its own.
     */
    private static final String DEFAULT_SALT = "YOUR_DEFAULT_SALT";

    /**
     * Timeouts in milliseconds: 1 s to get a pooled connection, 1 s to connect, and 2 s of socket
     * inactivity.
     */
    public ElemeReporter () {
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
        // A click counts as iOS when either idfa form is present, which sets os to 1; otherwise os
        // is 0.
        boolean isIos = StringUtils.isNotBlank(clickLog.getFirst("idfa")) || StringUtils.isNotBlank(clickLog.getFirst("idfa_md5"));
        String salt = clickLog.getFirst("salt");
        String task_id = clickLog.getFirst("task_id");
        String propagation_site = clickLog.getFirst("propagation_site");
        String task_type = clickLog.getFirst("task_type");

        if( StringUtils.isBlank(salt) ) {
            salt = DEFAULT_SALT;
        }
        // If any of these three values is blank, the report is abandoned with a warning before any
        // URL is built or any request is sent.
        if ( StringUtils.isBlank(task_id) ) {
            log.warn("Eleme report cannot found 'task_id' from click url!");
            return ;
        }
        if ( StringUtils.isBlank(propagation_site) ) {
            log.warn("Eleme report cannot found 'propagation_site' from click url!");
            return ;
        }
        if ( StringUtils.isBlank(task_type) ) {
            log.warn("Eleme report cannot found 'task_type' from click url!");
            return ;
        }
        // The same random 8-character id is sent as both request_id and bxmId and prefixes each
        // log line, which ties the request log to the response log.
        String requestId = RandomStringUtils.randomAlphanumeric(8);
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(URL)
                .replaceQueryParam("request_id", requestId)
                .replaceQueryParam("imei", getDefault(clickLog.getFirst("imei")))
                .replaceQueryParam("imei_md5", getDefault(clickLog.getFirst("imei_md5")))
                .replaceQueryParam("oaid", getDefault(clickLog.getFirst("oaid")))
                .replaceQueryParam("oaid_md5", getDefault(clickLog.getFirst("oaid_md5")))
                .replaceQueryParam("idfa", getDefault(clickLog.getFirst("idfa")))
                .replaceQueryParam("idfa_md5", getDefault(clickLog.getFirst("idfa_md5")))
                .replaceQueryParam("os", isIos ? 1 : 0)
                .replaceQueryParam("bxmId", requestId)
                .replaceQueryParam("mts", System.currentTimeMillis())
                .replaceQueryParam("medium_source", -1)
                .replaceQueryParam("delivery_type", 10)
                .replaceQueryParam("ascribe_type", 3)
                .replaceQueryParam("demander_type", 5)
                .replaceQueryParam("biz_type", 2)
                .replaceQueryParam("task_id", task_id)
                .replaceQueryParam("propagator_id", "YOUR_PROPAGATOR_ID")
                .replaceQueryParam("propagation_site", propagation_site)
                .replaceQueryParam("task_type", task_type)
                .replaceQueryParam("callback_url", UrlHelper.urlEncode(bxmFeedbackUrl));
        // The hash covers the URL with every parameter except signature, so signature must be
        // appended last, and any parameter added after this point would not be covered.
        String signature = getSignature(uriComponentsBuilder, salt);
        String reqUrl = uriComponentsBuilder.replaceQueryParam("signature", signature)
                .build()
                .toString();
        HttpGet get = new HttpGet(reqUrl);
        try {
            if (log.isInfoEnabled()) {
                log.info("{} - eleme reporting: {}", requestId, reqUrl);
            }
            HttpResponse res = this.httpClient.execute(get);
            // The reply body is read and logged whatever the status code.
            String body = EntityUtils.toString(res.getEntity());
            if (log.isInfoEnabled()) {
                log.info("{} - eleme response: {}", requestId, body);
            }
        } catch (IOException e) {
            // I/O failures are logged with only their message; finally still releases the
            // connection before the method returns.
            log.error("{} - eleme report occur exception: {}", requestId, e.getMessage());
            return ;
        } finally {
            get.releaseConnection();
        }
    }

    /**
     * Returns a lowercase hex MD5 of the builder's current URL string with the salt appended, i.e.
     * md5Hex(url + salt).
     */
    private String getSignature(UriComponentsBuilder uriComponentsBuilder, String salt) {
        return DigestUtils.md5Hex(uriComponentsBuilder.build().toString() + salt);
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.Eleme;
    }
}
