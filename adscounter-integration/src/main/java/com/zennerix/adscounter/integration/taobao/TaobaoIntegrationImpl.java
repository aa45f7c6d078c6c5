/*
 * Sends a TaobaoRequest to its report URL as a single HTTP GET and returns success as a boolean.
 * The constructor builds one pooled HttpClient, with fixed timeouts and a pool size taken from
 * TaobaoProperties. Every report call shares that client. report copies each non-blank request
 * field into an ordered query, puts that query in place of any query already on the report URL,
 * and sends the request. It returns true only when the body is the quoted string success, in any
 * letter case. Timeouts and other IOExceptions are logged and give false.
 */
package com.zennerix.adscounter.integration.taobao;

import com.zennerix.warcar.utils.UrlHelper;

import java.io.IOException;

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

public class TaobaoIntegrationImpl implements TaobaoIntegration {

    private static final Logger log = LoggerFactory.getLogger(TaobaoIntegrationImpl.class);

    /**
     * Built once per instance, so its connection pool is shared by all concurrent report calls.
     */
    private final HttpClient httpClient;

    public TaobaoIntegrationImpl(TaobaoProperties taobaoProperties) {
        // Values are in milliseconds: up to 1 s to lease a pooled connection, 1 s to connect and 2
        // s between data packets.
        RequestConfig config = RequestConfig.custom()
            .setConnectionRequestTimeout(1000)
            .setSocketTimeout(2000)
            .setConnectTimeout(1000)
            .build();
        // The per-route and total limits are the same value, so with the default 200 a single host
        // can use the whole pool.
        this.httpClient = HttpClientBuilder.create()
            .setDefaultRequestConfig(config)
            .setMaxConnPerRoute(taobaoProperties.getHttpConcurrentRequest())
            .setMaxConnTotal(taobaoProperties.getHttpConcurrentRequest())
            .build();
    }

    @Override
    public boolean report(TaobaoRequest request) {
        // LinkedMultiValueMap keeps insertion order, so the query parameters appear in the order
        // they are added below.
        MultiValueMap<String, String> param = new LinkedMultiValueMap<>();
        String requestId = request.getRequestId();
        put(param, "requestId", requestId);
        put(param, "action", request.getAction());
        put(param, "taskId", request.getTaskId());
        put(param, "app", request.getApp());
        put(param, "channel", request.getChannel());
        put(param, "adid", request.getAdid());
        put(param, "cid", request.getCid());
        put(param, "adAgent", request.getAdAgent());
        put(param, "imei", request.getImei());
        put(param, "imeiMd5", request.getImeiMd5());
        put(param, "oaid", request.getOaid());
        put(param, "oaidMd5", request.getOaidMd5());
        put(param, "idfa", request.getIdfa());
        put(param, "idfaMd5", request.getIdfaMd5());
        put(param, "callbackUrl", request.getCallbackUrl());
        put(param, "advertisingSpaceId", request.getAdvertisingSpaceId());
        put(param, "timestamp", request.getTimestamp());

        // replaceQueryParams drops any query already on reportUrl. The values were encoded in put,
        // and build() without encoding followed by toString adds no second encoding.
        String url = UriComponentsBuilder.fromUriString(request.getReportUrl())
            .replaceQueryParams(param)
            .build()
            .toString();

        try {
            if (log.isInfoEnabled()) {
                log.info("{} - taobao reporting: {}", requestId, url);
            }
            HttpGet get = new HttpGet(url);
            HttpResponse res = httpClient.execute(get);
            // Reading the whole entity with EntityUtils.toString consumes it, which lets the
            // pooled connection be reused.
            String body = EntityUtils.toString(res.getEntity());
            if (log.isInfoEnabled()) {
                log.info("{} - response: {}", requestId, body);
            }
            // the endpoint answers with a quoted JSON string
            return StringUtils.equalsIgnoreCase("\"success\"", body);
        } catch (IOException e) {
            // Only the exception message is logged, without a stack trace.
            log.error("{} - taobao report occur exception: {}", requestId, e.getMessage());
            return false;
        }
    }

    // blank values are left out of the query
    private void put(MultiValueMap<String, String> param, String name, String value) {
        // Null, empty or whitespace-only values are skipped, so unset fields never appear as empty
        // parameters; the others go into the query URL-encoded.
        if (StringUtils.isNotBlank(value)) {
            param.add(name, UrlHelper.urlEncode(value));
        }
    }
}
