/*
 * Reports a request to a configured HTTP endpoint with a GET whose query string is built from the
 * request's parameters plus a random request id. The outcome is read from the success flag of the
 * JSON response body. Any exception along the way is logged with the request id and turned into
 * false, so callers only ever see a boolean.
 */
package com.zennerix.adscounter.integration.didi;

import com.zennerix.warcar.utils.JsonHelper;
import com.zennerix.warcar.utils.UrlHelper;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
public class DidiIntegrationImpl implements DidiIntegration {

    private final HttpClient httpClient;

    private final DidiProperties properties;

    public DidiIntegrationImpl(DidiProperties properties) {
        this.properties = properties;
        // Limits each call to 1 second to lease a connection, 1 second to connect and 2 seconds
        // between received packets, so a slow endpoint fails fast into the false branch.
        RequestConfig config =
                RequestConfig.custom().setConnectionRequestTimeout(1000).setSocketTimeout(2000).setConnectTimeout(1000)
                        .build();
        this.httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
    }

    @Override
    public boolean report(DidiRequest request) {
        MultiValueMap<String, String> param = new LinkedMultiValueMap<>();
        // Blank values are dropped by put, so an empty parameter never appears in the query.
        request.getParameters().forEach((k,v) -> this.put(param, k, v));
        // Eight random alphanumerics tag both log lines and the query, tying a response to its
        // request; a request parameter also named request_id would yield two values under that
        // key.
        String requestId = RandomStringUtils.randomAlphanumeric(8);
        this.put(param, "request_id", requestId);
        // replaceQueryParams discards any query already present in the configured URL, and build()
        // does not encode, so the values pre-encoded by put are what keep the query valid.
        String url = UriComponentsBuilder.fromUriString(properties.getReportClickUrl()).replaceQueryParams(param).build
                ().toString();
        try {
            if (log.isInfoEnabled()) {
                log.info("{} - didi reporting: {}", requestId, url);
            }
            HttpGet get = new HttpGet(url);
            HttpResponse res = httpClient.execute(get);
            String body = EntityUtils.toString(res.getEntity());
            if (log.isInfoEnabled()) {
                log.info("{} - response: {}", requestId, body);
            }
            // The HTTP status is not checked; the result rests on the parsed body's success flag,
            // and a body that fails to convert lands in the catch below.
            return JsonHelper.convert(body, DidiResponse.class).isSuccess();
        } catch (Exception e) {
            log.error("{} - didi report occur exception: {}", requestId, e.getMessage());
        }
        return false;
    }

    private void put(MultiValueMap<String, String> param, String name, String value) {
        if (StringUtils.isNotBlank(value)) {
            param.add(name, UrlHelper.urlEncode(value));
        }
    }

}
