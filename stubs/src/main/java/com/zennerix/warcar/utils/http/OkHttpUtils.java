/*
 * Stand-in for the maker's warcar library (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.warcar.utils.http;

import com.zennerix.warcar.utils.UrlHelper;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class OkHttpUtils {
    private OkHttpUtils() {
    }

    /**
     * Appends the params to the url's query, each value URL-encoded; a null value is sent empty.
     */
    public static String appendParams(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        String query = params.entrySet().stream()
                .map(e -> UrlHelper.urlEncode(e.getKey()) + "=" + UrlHelper.urlEncode(Objects.toString(e.getValue(), "")))
                .collect(Collectors.joining("&"));
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
