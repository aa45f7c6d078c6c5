/*
 * Sends one click report per call to an iMusic click-tracking endpoint by filling a fixed URL
 * template with click-log fields and issuing a blocking GET. A single HttpClient, built with short
 * timeouts in the constructor, is shared by every call. Each call tags its log lines with a fresh
 * request id so the outgoing URL and the response body can be matched in the logs. I/O failures
 * are logged and not passed back to the caller.
 */
package com.zennerix.adscounter.ocpx.report.imusic;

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

/**
 * iMusic ocpx reporter
 *
 */
@Configuration
public class ImusicReporter implements Reporter {
    private static final Logger log = LoggerFactory.getLogger(ImusicReporter.class);

    /**
     * API 请求地址模板, 宏参数在上报时替换
     */
    private static final String URL = "https://api.click-tracker.example/ads/clickTracker?request_id=__REQUEST_ID__&plan_id=__PLAN_ID__&ip=__IP__&ua=__UA__&os=__OS__&imei=__IMEI__&imei_md5=__IMEI_MD5__&androidid=__ANDROID_ID__&androidid_md5=__ANDROID_ID_MD5__&oaid=__OAID__&oaid_md5=__OAID_MD5__&idfa=__IDFA__&idfa_md5=__IDFA_MD5__&gaid=__GAID__&gaid_md5=__GAID_MD5__&medium_logic_id=__MEDIUM_LOGIC_ID__&time=__TIME__&callback=__CALLBACK__";

    private final HttpClient httpClient;
    
    public ImusicReporter(){
        // Waits at most 1 s for a pooled connection, 1 s to connect and 2 s of read inactivity, so
        // a slow endpoint holds the calling thread only for bounded waits.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000).setConnectTimeout(1000).build();
        httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    }
    
	@Override
	public void report(KeyValueMap clickLog, String bxmFeedbackUrl) {
	    // A new id is generated per call and used only to correlate the request and response log
	    // lines.
	    String requestId = UUIDHelper.generate();
	    
	    // The tokens are used as regex patterns but hold no special characters. Order does not
	    // matter, because a short token such as __OAID__ cannot match inside __OAID_MD5__, where
	    // OAID is followed by _M rather than __. Only os, ua, the callback URL and click_id are
	    // URL-encoded before insertion. adid fills plan_id and click_id fills medium_logic_id.
	    String reqUrl = URL.replaceAll("__REQUEST_ID__", requestId)
                .replaceAll("__PLAN_ID__", getDefault(clickLog.getFirst("adid")))
                .replaceAll("__IMEI__", getDefault(clickLog.getFirst("imei")))
                .replaceAll("__IDFA__", getDefault(clickLog.getFirst("idfa")))
                .replaceAll("__OAID__", getDefault(clickLog.getFirst("oaid")))
                .replaceAll("__OAID_MD5__", getDefault(clickLog.getFirst("oaid_md5")))
                .replaceAll("__OS__", getDefault(UrlHelper.urlEncode(clickLog.getFirst("os"))))
                .replaceAll("__IP__", getDefault(clickLog.getFirst("ip")))
                .replaceAll("__UA__", getDefault(UrlHelper.urlEncode(clickLog.getFirst("ua"))))
                .replaceAll("__CALLBACK__", getDefault(UrlHelper.urlEncode(bxmFeedbackUrl)))
                .replaceAll("__TIME__", getDefault(System.currentTimeMillis()))
                .replaceAll("__ANDROID_ID__", getDefault(clickLog.getFirst("androidid")))
                .replaceAll("__MEDIUM_LOGIC_ID__", getDefault(UrlHelper.urlEncode(clickLog.getFirst("click_id"))))
                .replaceAll("__IMEI_MD5__", getDefault(clickLog.getFirst("imei_md5")))
                .replaceAll("__IDFA_MD5__", getDefault(clickLog.getFirst("idfa_md5")))
                .replaceAll("__ANDROID_ID_MD5__", getDefault(clickLog.getFirst("androidid_md5")))
                .replaceAll("__GAID__", getDefault(clickLog.getFirst("gaid")))
                .replaceAll("__GAID_MD5__", getDefault(clickLog.getFirst("gaid_md5")));
	    
	    HttpGet get = new HttpGet(reqUrl);
	    try {
	        if(log.isInfoEnabled()){
                log.info("{} - iMusic reporting: {}", requestId, reqUrl);
            }
	        
            // Blocks until the response arrives or a timeout fires. Reading the entity to a string
            // consumes it fully before the body is logged.
            HttpResponse res = httpClient.execute(get);
            String body = EntityUtils.toString(res.getEntity());
            if(log.isInfoEnabled()){
                log.info("{} - iMusic response: {}", requestId, body);
            }
            
        } catch (IOException e) {
            // Only the message is logged, without the stack trace, and the click is not retried.
            log.error("{} - iMusic report occur exception: {}", requestId, e.getMessage());
        }finally{
            // Runs on success and failure alike so the connection is released back to the client.
            get.releaseConnection();
        }
	}

	@Override
	public RtbAdvertiser rtbAdvertiser() {
		return RtbAdvertiser.iMusic;
	}
}
