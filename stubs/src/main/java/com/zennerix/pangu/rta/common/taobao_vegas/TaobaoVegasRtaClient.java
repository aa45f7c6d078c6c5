/*
 * Stand-in for the maker's pangu RTA library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.pangu.rta.common.taobao_vegas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.pangu.rta.common.RtaRequest;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks the Taobao RTA API over HTTP whether a device is a target.
 */
public class TaobaoVegasRtaClient {

    private static final Logger log = LoggerFactory.getLogger(TaobaoVegasRtaClient.class);

    private static final int TIMEOUT_MILLIS = 2000;

    private final String url;

    private final CloseableHttpClient httpClient = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS)
                    .build())
            .build();

    public TaobaoVegasRtaClient(String url) {
        this.url = url;
    }

    /**
     * Sends the request's non-null fields as query parameters; true when the answer's target is true, false
     * on any failure.
     */
    public boolean isTarget(RtaRequest request) {
        try {
            URIBuilder uri = new URIBuilder(url);
            ((JSONObject) JSON.toJSON(request)).forEach((name, value) -> {
                if (value != null) {
                    uri.addParameter(name, value.toString());
                }
            });
            try (CloseableHttpResponse response = httpClient.execute(new HttpGet(uri.build()))) {
                String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                return response.getStatusLine().getStatusCode() == 200 && JSON.parseObject(body).getBooleanValue("target");
            }
        } catch (Exception e) {
            log.warn("Taobao RTA ask {} failed", url, e);
            return false;
        }
    }
}
