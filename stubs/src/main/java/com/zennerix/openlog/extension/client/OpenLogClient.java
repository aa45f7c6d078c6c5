/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.extension.client;

import java.util.function.Consumer;

/**
 * Sends OpenLog request URIs (domain?query) to the log collector.
 */
public interface OpenLogClient {

    /**
     * Sends on a background thread; a failure is logged.
     */
    void asyncRequest(String uri);

    /**
     * Sends on a background thread; a failure is handed to onFailure.
     */
    void asyncRequest(String uri, Consumer<Fallback> onFailure);

    /**
     * Sends now.
     *
     * @throws java.io.IOException when the collector cannot be reached or does not answer 200
     */
    void request(String uri) throws java.io.IOException;

    /**
     * A request that failed, and why.
     */
    final class Fallback {

        private final String url;

        private final Throwable exception;

        public Fallback(String url, Throwable exception) {
            this.url = url;
            this.exception = exception;
        }

        public String getUrl() {
            return url;
        }

        public Throwable getException() {
            return exception;
        }
    }
}
