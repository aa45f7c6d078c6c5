/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.extension.client;

import com.zennerix.warcar.utils.NamedThreadFactory;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OpenLogClient that sends each URI as an HTTP GET.
 */
public class HttpClientOpenLogClient implements OpenLogClient {

    private static final Logger log = LoggerFactory.getLogger(HttpClientOpenLogClient.class);

    private final CloseableHttpClient httpClient;

    private final ExecutorService executor = Executors.newFixedThreadPool(4, new NamedThreadFactory("openlog-client"));

    private HttpClientOpenLogClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void asyncRequest(String uri) {
        asyncRequest(uri, fallback -> log.warn("Send openlog {} failed", fallback.getUrl(), fallback.getException()));
    }

    @Override
    public void asyncRequest(String uri, Consumer<Fallback> onFailure) {
        executor.execute(() -> {
            try {
                request(uri);
            } catch (Exception e) {
                onFailure.accept(new Fallback(uri, e));
            }
        });
    }

    @Override
    public void request(String uri) throws IOException {
        try (CloseableHttpResponse response = httpClient.execute(new HttpGet(uri))) {
            int status = response.getStatusLine().getStatusCode();
            EntityUtils.consumeQuietly(response.getEntity());
            if (status != 200) {
                throw new IOException("OpenLog answered " + status + " to " + uri);
            }
        }
    }

    public static class Builder {

        private static final int TIMEOUT_MILLIS = 2000;

        public HttpClientOpenLogClient build() {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setConnectionRequestTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS)
                    .build();
            return new HttpClientOpenLogClient(HttpClients.custom()
                    .setDefaultRequestConfig(config)
                    .setMaxConnTotal(50)
                    .setMaxConnPerRoute(50)
                    .build());
        }
    }
}
