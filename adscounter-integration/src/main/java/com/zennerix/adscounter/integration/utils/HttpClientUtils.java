package com.zennerix.adscounter.integration.utils;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;

/**
 * Builds pooled Apache HttpClients.
 */
public class HttpClientUtils {

    /**
     * A pooled client: pool sizes, then the timeouts in milliseconds for leasing a pooled
     * connection, connecting and reading.
     */
    public static HttpClient createHttpClient(int maxTotal, int defaultMaxPerRoute, int connectionRequestTimeout,
                                              int connectTimeout, int socketTimeout) {
        // HTTPS uses SSLContexts.createDefault(), a TLS context with the JVM's default key and
        // trust material.
        return createHttpClient(maxTotal, defaultMaxPerRoute, connectionRequestTimeout, connectTimeout, socketTimeout,
                SSLContexts.createDefault());
    }

    /**
     * The same, with HTTPS connections made through the given SSL context.
     */
    public static HttpClient createHttpClient(int maxTotal, int defaultMaxPerRoute, int connectionRequestTimeout,
                                              int connectTimeout, int socketTimeout, SSLContext sslContext) {
        // These timeouts apply to every request of this client unless a request sets its own
        // config.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setConnectTimeout(connectTimeout)
                .setSocketTimeout(socketTimeout)
                .build();
        // The total cap bounds all routes together, so a per-route cap above the total cannot be
        // reached.
        return HttpClientBuilder.create()
                .setMaxConnTotal(maxTotal)
                .setMaxConnPerRoute(defaultMaxPerRoute)
                .setDefaultRequestConfig(config)
                .setSSLContext(sslContext)
                .build();
    }
}
