package com.zennerix.adscounter.integration.didi;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * One report to Didi: the query parameters to send, in order.
 */
@Getter
public class DidiRequest {

    /**
     * Insertion order is kept, and that order becomes the query string order.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
}
