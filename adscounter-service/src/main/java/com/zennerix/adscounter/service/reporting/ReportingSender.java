/*
 * Sends one report for an ad from a key-value map. getType gives the string that
 * ReportingSenderFactory uses as the key for each implementation.
 */
package com.zennerix.adscounter.service.reporting;

import com.zennerix.openlog.sdk.KeyValueMap;

import java.util.function.Function;

public interface ReportingSender {
	
	String getType();
	
	boolean send(String adid, KeyValueMap keyValueMap);

	boolean send(String adid, KeyValueMap keyValueMap, Function<String, String> urlModifier);

}
