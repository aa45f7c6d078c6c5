/*
 * Forwards a click record as an HTTP GET to a fixed click-monitoring endpoint, implementing
 * Reporter for the Sbgfjc advertiser. report picks one device identifier from the click in
 * priority order, derives a plan id from the click_id value through getUrlParams, adds fixed and
 * per-click query parameters, and sends the request with the client built once in the constructor.
 * A reply other than 200 becomes a ReportFailException carrying the request URL and the response
 * body.
 */
package com.zennerix.adscounter.ocpx.report.baidu;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.exception.ReportFailException;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UrlHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * 首百上报
 */
@Configuration
public class BaiduReporter implements Reporter {
    private final static Logger log = LoggerFactory.getLogger(BaiduReporter.class);

    /**
     * Built once and shared by every report call, so the constructor's timeouts apply to all
     * requests.
     */
    private final HttpClient httpClient;

    private static final String URL = "https://ug.baidu.com/attribute/outer/monitor/baidubox/click/bianxianmao/40";

    /**
     * Timeouts are in milliseconds: up to 1 s to obtain a pooled connection, 1 s to connect and 2
     * s between received data, so a slow endpoint fails quickly instead of holding the reporting
     * thread.
     */
    public BaiduReporter() {
        //自定义超时时间
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000)
                .setConnectTimeout(1000)
                .build();
        this.httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) throws Exception {
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString(URL);
        // device holds the first non-blank identifier found, and each later block runs only while
        // it is still blank, so at most one of imei, imei_md5, oaid, oaid_md5 or android_id is
        // sent. Example: a click with a blank imei but both oaid and oaid_md5 sends only oaid.
        String device = null;
        String imei = clickLog.getFirst("imei");
        if (StringUtils.isNotBlank(imei)) {
            uriComponentsBuilder.replaceQueryParam("imei", imei);
            device = imei;
        }

        String imeiMD5 = clickLog.getFirst("imei_md5");
        if (StringUtils.isBlank(device) && StringUtils.isNotBlank(imeiMD5)) {
            uriComponentsBuilder.replaceQueryParam("imei_md5", imeiMD5);
            device = imeiMD5;
        }

        String oaid = clickLog.getFirst("oaid");
        if (StringUtils.isBlank(device) && StringUtils.isNotBlank(oaid)) {
            uriComponentsBuilder.replaceQueryParam("oaid", oaid);
            device = oaid;
        }

        String oaidMD5 = clickLog.getFirst("oaid_md5");
        if (StringUtils.isBlank(device) && StringUtils.isNotBlank(oaidMD5)) {
            uriComponentsBuilder.replaceQueryParam("oaid_md5", oaidMD5);
            device = oaidMD5;
        }

        // android_id is the last fallback, so device does not need updating here.
        String androidId = clickLog.getFirst("androidid");
        if (StringUtils.isBlank(device) && StringUtils.isNotBlank(androidId)) {
            uriComponentsBuilder.replaceQueryParam("android_id", androidId);
        }

        // click_id may be an encoded URL whose clkid query value becomes plan_id; if there is no
        // clkid, or decoding fails, the raw click_id is sent as plan_id instead.
        String clickId = clickLog.getFirst("click_id");
        String planId = null;
        if (StringUtils.isNotBlank(clickId)) {
            try {
                Map<String, String> params = getUrlParams(clickId);
                planId = params.get("clkid");
            } catch (UnsupportedEncodingException e) {
                log.info("report sbgfjc urlDecode exception!");
            }
        }
        // A random 8-character alphanumeric value is used when the click carries no reqid.
        String reqId = clickLog.getFirst("reqid");
        if (StringUtils.isBlank(reqId)) {
            reqId = RandomStringUtils.randomAlphanumeric(8);
        }

        // add_time is the current epoch time in milliseconds, and callback_url is URL-encoded
        // first so that its own '?' and '&' stay inside one parameter value.
        uriComponentsBuilder.replaceQueryParam("schema_type", 1)
                .replaceQueryParam("channel", "bianxianmao")
                .replaceQueryParam("flow_type", 6)
                .replaceQueryParam("package_id", clickLog.getFirst("package_id"))
                .replaceQueryParam("app_name", "baidubox")
                .replaceQueryParam("account_id", "YOUR_ACCOUNT_ID")
                .replaceQueryParam("app_type", "android")
                .replaceQueryParam("conv_type", "invoke")
                .replaceQueryParam("plan_id", StringUtils.isBlank(planId) ? clickId : planId)
                .replaceQueryParam("reqid", reqId)
                .replaceQueryParam("add_time", System.currentTimeMillis())
                .replaceQueryParam("callback_url", UrlHelper.urlEncode(bxmFeedbackUrl));
        // build() without encode() keeps values exactly as given, which is why callback_url was
        // encoded by hand above.
        String reqUrl = uriComponentsBuilder.build().toString();
        HttpGet get = new HttpGet(reqUrl);
        try {
            HttpResponse res = this.httpClient.execute(get);
            // The body is read only on failure so it can go into the exception message; on a 200
            // reply the method returns normally and only the URL is logged.
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String body = EntityUtils.toString(res.getEntity());
                throw new ReportFailException(String.format("reportUrl:%s response:%s", reqUrl, body));
            }
        } finally {
            // Releasing in finally returns the connection to the pool whether the call succeeded,
            // hit an I/O error, or raised ReportFailException.
            get.releaseConnection();
        }
        log.info("sbgfjcReportUrl:{}", reqUrl);
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.Sbgfjc;
    }

    /**
     * 获取链接中的查询参数
     */
    private Map<String, String> getUrlParams(String url) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isBlank(url)) {
            return params;
        }
        String[] urlParts = URLDecoder.decode(url, "UTF-8").split("\\?");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                String[] pair = param.split("=");
                if (pair.length == 2) {
                    String key = pair[0];
                    String value = pair[1];
                    params.put(key, value);
                }
            }
        }
        return params;
    }
}
