/*
 * Stores reporting configs per ad, keyed by adid, with single lookup, write, delete and a bulk
 * read of all entries.
 */
package com.zennerix.adscounter.service.reporting;

import java.util.Map;

public interface ReportingConfigurer {
	
	ReportingConfig get(String adid);

	void set(String adid, ReportingConfig reportingConfig);
	
	void delete(String adid);
	
	Map<String, ReportingConfig> getAll();
	
}
