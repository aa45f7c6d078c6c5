/*
 * Builds a click-tracking GET request for TalkX by substituting values from the click log into a
 * fixed URL template, then sends it synchronously and logs the response. A single HttpClient,
 * created with short timeouts in the constructor, is shared by every report call. Each call
 * generates its own request id, which tags that call's log lines so a request can be matched with
 * its response or error.
 */
package com.zennerix.adscounter.ocpx.report.talkx;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UUIDHelper;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TalkXReporter implements Reporter {
    private static final Logger log = LoggerFactory.getLogger(TalkXReporter.class);

    private static final String URL = "https://api.partner-tracker.example/ads/clickTracker?ua=__UA__&ip=__IP__&callback=__CALLBACK__";

    private final HttpClient httpClient;

    /**
     * The client waits at most 1000 ms for a pooled connection, 1000 ms to connect and 2000 ms of
     * socket inactivity while reading, so a slow endpoint holds the calling thread only for a
     * bounded time per report.
     */
    public TalkXReporter() {
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000)
                .setConnectTimeout(1000)
                .build();
        this.httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
        String requestId = UUIDHelper.generate();
        // The user agent and callback URL are URL-encoded first because they can contain spaces,
        // '&' or '?' that would otherwise split or corrupt the query string. The same request id
        // fills both the request id and medium logic id placeholders.
        String reqUrl = URL.replaceAll("__REQUEST_ID__", requestId)
                .replaceAll("__PLAN_ID__", getDefault(clickLog.getFirst("adid")))
                .replaceAll("__IMEI__", getDefault(clickLog.getFirst("imei")))
                .replaceAll("__IDFA__", getDefault(clickLog.getFirst("idfa")))
                .replaceAll("__OAID__", getDefault(clickLog.getFirst("oaid")))
                .replaceAll("__OAID_MD5__", getDefault(clickLog.getFirst("oaid_md5")))
                .replaceAll("__OS__", getDefault(clickLog.getFirst("os")))
                .replaceAll("__IP__", getDefault(clickLog.getFirst("ip")))
                .replaceAll("__UA__", getDefault(UrlHelper.urlEncode(clickLog.getFirst("ua"))))
                .replaceAll("__CALLBACK__", getDefault(UrlHelper.urlEncode(bxmFeedbackUrl)))
                .replaceAll("__TIME__", getDefault(System.currentTimeMillis()))
                .replaceAll("__ANDROID_ID__", getDefault(clickLog.getFirst("androidid")))
                .replaceAll("__MEDIUM_LOGIC_ID__", requestId)
                .replaceAll("__IMEI_MD5__", getDefault(clickLog.getFirst("imei_md5")))
                .replaceAll("__IDFA_MD5__", getDefault(clickLog.getFirst("idfa_md5")))
                .replaceAll("__ANDROID_ID_MD5__", getDefault(clickLog.getFirst("androidid_md5")))
                .replaceAll("__GAID__", getDefault(clickLog.getFirst("gaid")))
                .replaceAll("__GAID_MD5__", getDefault(clickLog.getFirst("gaid_md5")));
        HttpGet get = new HttpGet(reqUrl);
        try {
            if (log.isInfoEnabled()) {
                log.info("{} - TalkX reporting: {}", requestId, reqUrl);
            }
            HttpResponse res = httpClient.execute(get);
            // Converting the entity to a string reads the response body to its end before the
            // connection is released.
            String body = EntityUtils.toString(res.getEntity());
            if (log.isInfoEnabled()) {
                log.info("{} - TalkX response: {}", requestId, body);
            }
        } catch (IOException e) {
            log.error("{} - TalkX report occur exception: {}", requestId, e.getMessage());
        } finally {
            // Releasing in finally returns the connection to the client on success and on failure
            // alike, so failed calls do not leave connections held.
            get.releaseConnection();
        }
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.TalkX;
    }
}
