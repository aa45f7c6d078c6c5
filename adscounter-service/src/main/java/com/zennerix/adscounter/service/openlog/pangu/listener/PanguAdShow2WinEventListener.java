/*
 * Turns a Pangu show log into an extra win log when the show is charged per view. For each show
 * event it reads chgtype and, when it is 1, builds an open-log request URI from the show log
 * against the configured domain. The URI also carries custom parameters mt, set to the Pangu win
 * code, and ver, set to 3. The request is then sent through the open-log client.
 */
package com.zennerix.adscounter.service.openlog.pangu.listener;

import com.zennerix.adscounter.service.autoconfigure.Properties;
import com.zennerix.adscounter.service.openlog.pangu.event.PanguAdShowEvent;
import com.zennerix.openlog.extension.client.OpenLogClient;
import com.zennerix.openlog.sdk.Constants;
import com.zennerix.openlog.sdk.KeyValueMap;
import com.zennerix.openlog.sdk.consts.Pangu;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * 盘古展现日志：收费类型为展现收费(chgtype=1)时，补发一条胜出日志
 */
@Configuration
public class PanguAdShow2WinEventListener implements EventListener<PanguAdShowEvent> {

	private static final Logger log = LoggerFactory.getLogger(PanguAdShow2WinEventListener.class);

	private final Properties properties;
	private final OpenLogClient openLogClient;

	public PanguAdShow2WinEventListener(Properties properties,
										OpenLogClient openLogClient) {
		this.properties = properties;
		this.openLogClient = openLogClient;
	}

	@Override
	@Subscribe
	@AllowConcurrentEvents
	public void consume(PanguAdShowEvent event) {
		final KeyValueMap keyValueMap = event.getLog();
		// NumberUtils.toInt returns 0 when adxid is missing or not a number; the switch has only a
		// default branch, so every exchange value follows the same path.
		final Constants.Adx adx = Constants.Adx.of(NumberUtils.toInt(keyValueMap.getFirst("adxid")));
		switch (adx) {
			default:
				// 展现收费时，展现等同于胜出
				int chargeType = NumberUtils.toInt(keyValueMap.getFirst("chgtype"), 1);
				// chgtype falls back to 1 when it is absent or not a number, so such logs also
				// send a win log; for example, chgtype=2 sends nothing.
				if (chargeType == 1) {
					sendWinLog(keyValueMap);
				}
				break;
		}
	}

	/**
	 * 发送竞价成功日志
	 * @param keyValueMap 原始日志
	 */
	private void sendWinLog(final KeyValueMap keyValueMap) {
		KeyValueMap customizedParams = new KeyValueMap();
		customizedParams.add("mt", Pangu.Mt.Win.original());
		customizedParams.add("ver", "3");
		String uri = keyValueMap.createOpenLogRequestUri(properties.getOpenLogRequestDomain(), customizedParams, true);
		// The request goes out through asyncRequest, and consume checks no result from it.
		openLogClient.asyncRequest(uri);
	}
}
