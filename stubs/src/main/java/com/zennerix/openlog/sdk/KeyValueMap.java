/*
 * Stand-in for the maker's OpenLog SDK (not served by any registry): written from this project's
 * callers only.
 */
package com.zennerix.openlog.sdk;

import com.zennerix.warcar.utils.UrlHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.LinkedMultiValueMap;

/**
 * One OpenLog record: query-string style keys, each with its values.
 */
public class KeyValueMap extends LinkedMultiValueMap<String, String> {

    private static final long serialVersionUID = 1L;

    /**
     * Replaces the key's values with the one value, in its text form.
     */
    public void put(String key, Object value) {
        set(key, value == null ? null : String.valueOf(value));
    }

    public void putIfNotBlank(String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            set(key, value);
        }
    }

    public String getIp() {
        return getFirst("ip");
    }

    public void setIp(String ip) {
        set("ip", ip);
    }

    public String getUa() {
        return getFirst("ua");
    }

    public void setUa(String ua) {
        set("ua", ua);
    }

    public String getRef() {
        return getFirst("refer");
    }

    public void setRef(String ref) {
        set("refer", ref);
    }

    public String getVersion() {
        return getFirst("ver");
    }

    public void setProduction(Production production) {
        set("p", production.getName());
    }

    public void setMt(String mt) {
        set("mt", mt);
    }

    /**
     * @return domain?query, with every value URL-encoded
     */
    public String createOpenLogRequestUri(String domain) {
        String query = entrySet().stream()
                .flatMap(e -> e.getValue().stream()
                        .map(v -> UrlHelper.urlEncode(e.getKey()) + "=" + UrlHelper.urlEncode(Objects.toString(v, ""))))
                .collect(Collectors.joining("&"));
        return domain + "?" + query;
    }

    /**
     * @param override true: the customized keys replace this record's values; false: they are added
     */
    public String createOpenLogRequestUri(String domain, KeyValueMap customizedParams, boolean override) {
        KeyValueMap request = deepCopy();
        customizedParams.forEach((key, values) -> {
            if (override) {
                request.put(key, new ArrayList<>(values));
            } else {
                request.addAll(key, values);
            }
        });
        return request.createOpenLogRequestUri(domain);
    }

    public KeyValueMap deepCopy() {
        return deepCopy(new String[0]);
    }

    public KeyValueMap deepCopy(String... excludedKeys) {
        List<String> excluded = Arrays.asList(excludedKeys);
        KeyValueMap copy = new KeyValueMap();
        forEach((key, values) -> {
            if (!excluded.contains(key)) {
                copy.put(key, new ArrayList<>(values));
            }
        });
        return copy;
    }
}
