/*
 * Records how one report send for an ad turned out: its status, the URL used and any error thrown.
 */
package com.zennerix.adscounter.service.reporting;

public interface ReportingLogger {
	
	void collect(String adid, int status, String url, Throwable throwable);

}
