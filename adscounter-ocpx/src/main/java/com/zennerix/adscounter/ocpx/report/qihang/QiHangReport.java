/*
 * Reports a conversion with a GET request to the configured URL. The query string carries device
 * identifiers, ad and bid attributes copied from the click log, a fresh traceId and the
 * URL-encoded feedback URL, which serves as the callback. The request succeeds only if the status
 * is 200 and the body is exactly the JSON string "success". Anything else raises
 * ReportFailException with the full URL included for diagnosis.
 */
package com.zennerix.adscounter.ocpx.report.qihang;

import com.zennerix.adscounter.model.RtbAdvertiser;
import com.zennerix.adscounter.ocpx.exception.ReportFailException;
import com.zennerix.adscounter.ocpx.report.Reporter;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.warcar.utils.UUIDHelper;
import com.zennerix.warcar.utils.UrlHelper;
import com.zennerix.warcar.utils.http.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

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
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(QiHangProperties.class)
public class QiHangReport implements Reporter {
    private static final Logger log = LoggerFactory.getLogger(QiHangReport.class);

    private final HttpClient httpClient;
    private final QiHangProperties properties;

    public QiHangReport(QiHangProperties properties) {
        this.properties = properties;
        // Waits at most 1 s for a pooled connection and 1 s to connect, and 2 s for the response.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(1000)
                .setSocketTimeout(2000)
                .setConnectTimeout(1000)
                .build();
        this.httpClient = HttpClientBuilder.create()
                .setDefaultRequestConfig(config)
                .build();
    }

    @Override
    public void report(KeyValueMap clickLog, String bxmFeedbackUrl) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // 行为类型 1激活，2下单 必选
        String trackType = clickLog.getFirst("trackType");
        // trackType "1" becomes action "2" (order). Any other or missing value becomes "1"
        // (activation).
        params.put("action", "1".equals(trackType) ? "2" : "1");
        // 操作系统 1 IOS 0 安卓  必选
        String os = Optional.ofNullable(clickLog.getFirst("x_os")).filter(StringUtils::isNotBlank)
                .orElseGet(() -> (StringUtils.isNotBlank(clickLog.getFirst("idfa_md5")) ? "1" : "0"));
        // A non-blank x_os is passed through as it is. Otherwise the OS is inferred: "1" (iOS)
        // when idfa_md5 is present, else "0" (Android).
        params.put("os", os);
        params.put("oaidMd5", clickLog.getFirst("oaid_md5"));
        params.put("oaid", clickLog.getFirst("oaid"));
        params.put("imeiMd5", clickLog.getFirst("imei_md5"));
        params.put("imei", clickLog.getFirst("imei"));
        // iOS 必选 如果没有这传IDFA_MD5
        params.put("idfa", clickLog.getFirst("idfa"));
        params.put("idfaMd5", clickLog.getFirst("idfa_md5"));
        params.put("caid", clickLog.getFirst("caid"));
        // Always sent empty. No CAID hash is computed.
        params.put("caidMd5", "");
        // 缺省可不传, 我们生成   必选
        params.put("traceId", UUIDHelper.generate());
        // 缺省可不传, 我们回调   必选
        params.put("callbackUrl", UrlHelper.urlEncode(bxmFeedbackUrl));
        // Like most fields here, this is copied straight from the click log and may be null when
        // the key is absent.
        params.put("adGroupId", clickLog.getFirst("adGroupId"));
        params.put("adid", clickLog.getFirst("adid"));
        params.put("cid", clickLog.getFirst("cid"));
        params.put("price", clickLog.getFirst("price"));
        params.put("priceRatio", clickLog.getFirst("priceRatio"));
        params.put("materialId", clickLog.getFirst("materialId"));
        params.put("adxType", clickLog.getFirst("adxType"));
        params.put("taskId", clickLog.getFirst("taskId"));
        params.put("bidSubId", clickLog.getFirst("bidSubId"));
        params.put("bidType", clickLog.getFirst("bidType"));
        params.put("channel", clickLog.getFirst("channel"));
        params.put("advertisingSpaceId", clickLog.getFirst("advertisingSpaceId"));
        params.put("impPosition", clickLog.getFirst("impPosition"));
        // 爱奇艺不用
        params.put("adSpaceCategory", clickLog.getFirst("adSpaceCategory"));
        // 可选
        params.put("extraInfo", clickLog.getFirst("extraInfo"));

        // The query string is built from params by OkHttpUtils.appendParams, including how null or
        // empty values are written.
        String reportUrl = OkHttpUtils.appendParams(properties.getUrl(), params);

        HttpGet get = new HttpGet(reportUrl);
        try {
            HttpResponse response = httpClient.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so that it can go into the failure message
            // below.
            String responseBody = EntityUtils.toString(response.getEntity());
            if (statusCode != HttpStatus.SC_OK) {
                throw new ReportFailException(String.format("qiHangReportUrl:%s - StatusCode:%s", reportUrl, statusCode));
            }
            // Compares against the body including its double quotes. A plain unquoted success
            // therefore counts as a failure.
            if (!"\"success\"".equals(responseBody)) {
                throw new ReportFailException(String.format("qiHangReportUrl:%s - StatusCode:%s - body:%s", reportUrl, statusCode, responseBody));
            }
            log.info("success qiHangReportUrl: {}", reportUrl);
        } finally {
            if (get != null) {
                // Runs on every path, returning the connection to the client's pool even after
                // ReportFailException.
                get.releaseConnection();
            }
        }
    }

    @Override
    public RtbAdvertiser rtbAdvertiser() {
        return RtbAdvertiser.QiHang;
    }
}
