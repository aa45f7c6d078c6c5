/*
 * Reads one ad's view-reporting setup from a shared Redis hash and turns it into a
 * ReportingConfig. The raw JSON comes from getString in RedisReportingConfigurer, and the hash it
 * reads from is chosen by hashKey.
 */
package com.zennerix.adscounter.service.reporting;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.KeyBuilder;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Configuration;

@Configuration("directRedisShowReportingConfigurer")
public class DirectRedisShowReportingConfigurer extends RedisReportingConfigurer {

    public DirectRedisShowReportingConfigurer(Fetcher fetcher, Updater updater) {
		super(fetcher, updater);
	}

	@Override
	public ReportingConfig get(String adid) {
		String json = getString(adid);
		// A missing or blank entry means the ad has no config, and the caller gets null.
		if (StringUtils.isNotBlank(json)) {
			JSONObject config = JSONObject.parseObject(json);
			ReportingConfig reportingConfig = new ReportingConfig();
			// Only the first of the comma-separated view URLs is used.
			reportingConfig.setReportUrl(config.getString("viewUrl").split(",")[0]);
			reportingConfig.setType(config.getString("type"));
			return reportingConfig;
		}
		return null;
	}

	@Override
	protected KeyGenerator hashKey() {
		// The click configurer uses this same hash, so both read one JSON entry per ad and differ
		// only in the URL field they take.
		return () -> KeyBuilder.build("adscounter", "reporting", "pageConfig");
	}

}
