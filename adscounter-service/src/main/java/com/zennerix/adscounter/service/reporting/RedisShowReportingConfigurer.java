/*
 * Keeps all the Redis-backed config handling of RedisReportingConfigurer. It only points that
 * handling at its own show-config hash, which is separate from the pageConfig hash the direct
 * configurers read.
 */
package com.zennerix.adscounter.service.reporting;

import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.utils.KeyBuilder;

import org.springframework.context.annotation.Configuration;

@Configuration("redisShowReportingConfigurer")
public class RedisShowReportingConfigurer extends RedisReportingConfigurer {

    public RedisShowReportingConfigurer(Fetcher fetcher, Updater updater) {
		super(fetcher, updater);
	}

	@Override
	protected KeyGenerator hashKey() {
		return () -> KeyBuilder.build("adscounter", "reporting", "config", "show");
	}

}
