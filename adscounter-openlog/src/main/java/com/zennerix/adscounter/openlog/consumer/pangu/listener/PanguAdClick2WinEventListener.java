/*
 * Listens for ad click events and, for logs whose chgtype is 2, sends one win log request built
 * from the click log's own parameters. consume parses adxid and chgtype, and sendWinLog adds mt
 * and ver and passes the resulting URI to OpenLogClient. The show listener does the same for
 * chgtype 1, so each charge type gets its win log from one event kind. Only final fields set in
 * the constructor are held, so concurrent consume calls share no mutable state here.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.listener;

import com.zennerix.adscounter.openlog.autoconfigure.Properties;
import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguAdClickEvent;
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
 * 基于点击，反向生成竞胜日志
 *
 */
@Configuration
public class PanguAdClick2WinEventListener implements EventListener<PanguAdClickEvent> {

    private static final Logger log = LoggerFactory.getLogger(PanguAdClick2WinEventListener.class);

    private final Properties properties;

    private final OpenLogClient openLogClient;

    public PanguAdClick2WinEventListener(Properties properties, OpenLogClient openLogClient) {
        this.properties = properties;
        this.openLogClient = openLogClient;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(PanguAdClickEvent event) {

        KeyValueMap keyValueMap = event.getLog();
        // NumberUtils.toInt gives 0 for a missing or non-numeric adxid, so Adx.of is always passed
        // an int.
        Constants.Adx adx = Constants.Adx.of(NumberUtils.toInt(keyValueMap.getFirst("adxid")));

        // With only a default branch, every adx value takes the same path; the switch just gives a
        // place for per-adx handling.
        switch (adx) {
            default:
                //只处理CPC日志，直接生成竞胜
                int chargeType = NumberUtils.toInt(keyValueMap.getFirst("chgtype"), 1);
                if (chargeType == 2) {
                    sendWinLog(keyValueMap);
                }
                break;
        }
    }

    /**
     * Builds the win request from every parameter of the click log plus the customized mt and ver,
     * against the configured openlog domain.
     */
    private void sendWinLog(KeyValueMap keyValueMap) {
        //生成竞胜请求
        KeyValueMap customizedParams = new KeyValueMap();
        customizedParams.add("mt", Pangu.Mt.Win.original());
        customizedParams.add("ver", "3");
        String uri = keyValueMap.createOpenLogRequestUri(properties.getOpenLogRequestDomain(), customizedParams, true);
        // A failed request is logged and swallowed, so the exception does not leave consume.
        try {
            openLogClient.request(uri);
        } catch (Exception e) {
            log.error("PanguAdClick2WinEventListener send openLog exception : ", e);
        }
    }
}
