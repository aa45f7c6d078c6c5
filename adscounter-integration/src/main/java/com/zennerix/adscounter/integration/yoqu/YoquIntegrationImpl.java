/*
 * Reports one event to a remote HTTP endpoint by turning a YoquRequest into a GET query string and
 * reading back a JSON reply. The constructor builds one HttpClient with TLSv1.2 and short
 * timeouts, kept for the object's life and shared by every report call. report adds each non-blank
 * request field to an ordered parameter map through put, sets that map as the configured URL's
 * query, sends the GET and maps the body to YoquResponse, whose success flag becomes the result.
 * Any exception along the way yields false.
 */
package com.zennerix.adscounter.integration.yoqu;

import com.zennerix.adscounter.integration.utils.HttpClientUtils;
import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.UrlHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

public class YoquIntegrationImpl implements YoquIntegration {

    private static final Logger log = LoggerFactory.getLogger(YoquIntegrationImpl.class);

    private final YoquProperties properties;

    private final HttpClient httpClient;

    public YoquIntegrationImpl(YoquProperties properties) throws KeyManagementException, NoSuchAlgorithmException {
        this.properties = properties;
        // These pool sizes and the three timeouts below are passed unchanged to
        // HttpClientUtils.createHttpClient.
        int maxTotal = 100;
        int defaultMaxPerRoute = 200;
        int connectionRequestTimeout = 1000;
        int connectTimeout = 1000;
        int socketTimeout = 2000;
        // No key or trust material is set, so the context uses the platform defaults, limited to
        // TLSv1.2; its checked exceptions escape the constructor.
        SSLContext sslContext = SSLContexts.custom().setProtocol("TLSv1.2").build();
        this.httpClient = HttpClientUtils.createHttpClient(maxTotal
                , defaultMaxPerRoute
                , connectionRequestTimeout
                , connectTimeout
                , socketTimeout
                , sslContext);
    }

    @Override
    public boolean report(YoquRequest request) {
        // request id
        String reqId = RandomStringUtils.randomAlphanumeric(8);
        try {
            // replaceQueryParams below discards any query already present in this URL, so
            // parameters written into the configured address are not sent.
            String url = properties.getUrl();
            // url 参数
            MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
            // LinkedMultiValueMap keeps this insertion order in the final query, and build() is
            // called without encode, so each value shows up exactly as put encoded it.
            put(params, "adAgent", request.getAdAgent());
            put(params, "callbackUrl", request.getCallbackUrl());
            put(params, "chainCode", request.getChainCode());
            put(params, "event_type", request.getEventType());
            put(params, "channel", request.getChannel());
            put(params, "adid", request.getAdid());
            put(params, "advertisingSpaceId", request.getAdvertisingSpaceId());
            put(params, "taskId", request.getTaskId());
            put(params, "os", request.getOs());
            put(params, "imei", request.getImei());
            put(params, "imeiMd5", request.getImeiMd5());
            put(params, "oaid", request.getOaid());
            put(params, "oaidMd5", request.getOaidMd5());
            put(params, "idfa", request.getIdfa());
            put(params, "idfaMd5", request.getIdfaMd5());
            // 得到完整 url
            String finalUrl = UriComponentsBuilder.fromUriString(url)
                    .replaceQueryParams(params)
                    .build()
                    .toString();
            // The same reqId tags the request, response and warning lines, so one call's log
            // entries can be matched.
            if (log.isInfoEnabled()) {
                log.info("Yoqu: {} request {}", reqId, finalUrl);
            }

            // 执行请求
            HttpGet get = new HttpGet(finalUrl);
            // The HTTP status code is not checked; an error page body goes to JSON mapping like
            // any other, and a mapping failure ends in the catch.
            HttpResponse response = httpClient.execute(get);
            // 读取返回结果
            String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (log.isInfoEnabled()) {
                log.info("Yoqu: {} response {}", reqId, body);
            }
            YoquResponse res = JsonHelper.convert(body, YoquResponse.class);
            return res.isSuccess();
        } catch (Exception e) {
            // Network and read errors, and a body that cannot be mapped, are logged with only the
            // message and reported as false, not rethrown.
            log.warn("Yoqu: {} {}", reqId, e.getMessage());
            return false;
        }
    }

    private void put(MultiValueMap<String, String> param, String name, String value) {
        // Null, empty and whitespace-only values are all skipped, so the remote side never
        // receives an empty parameter; the others go into the query URL-encoded.
        if (StringUtils.isNotBlank(value)) {
            param.add(name, UrlHelper.urlEncode(value));
        }
    }
}
