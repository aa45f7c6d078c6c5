/*
 * Listens for ad show events and, for logs whose chgtype is 1, sends one win log request built
 * from the show log's parameters. consume parses adxid and chgtype, and sendWinLog adds mt and
 * ver, builds a URI on the configured domain and sends it through OpenLogClient. This mirrors the
 * click listener, which handles chgtype 2. The listener holds only final fields, so concurrent
 * consume calls share no mutable state here.
 */
package com.zennerix.adscounter.openlog.consumer.pangu.listener;

import com.zennerix.adscounter.openlog.autoconfigure.Properties;
import com.zennerix.adscounter.openlog.consumer.pangu.event.PanguAdShowEvent;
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
 * 基于CPM展现数据，反向生成/补漏竞胜日志
 *
 */
@Configuration
public class PanguAdShow2WinEventListener implements EventListener<PanguAdShowEvent> {
    private static final Logger log = LoggerFactory.getLogger(PanguAdShow2WinEventListener.class);

    private final Properties properties;

    private final OpenLogClient openLogClient;

    public PanguAdShow2WinEventListener(Properties properties, OpenLogClient openLogClient) {
        this.properties = properties;
        this.openLogClient = openLogClient;
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(PanguAdShowEvent event) {
        KeyValueMap keyValueMap = event.getLog();
        // A missing or non-numeric adxid becomes 0 before Adx.of, so the lookup never gets a parse
        // error.
        Constants.Adx adx = Constants.Adx.of(NumberUtils.toInt(keyValueMap.getFirst("adxid")));
        // Only the default branch exists, so all adx values are handled the same way.
        switch (adx) {
            default:
                //只处理CPM日志，直接生成竞胜
                int chargeType = NumberUtils.toInt(keyValueMap.getFirst("chgtype"), 1);
                if (chargeType == 1) {
                    sendWinLog(keyValueMap);
                }
                break;
        }
    }

    /**
     * The win request carries all of the show log's parameters together with mt set to the Pangu
     * win code and ver set to 3.
     */
    private void sendWinLog(KeyValueMap keyValueMap) {
        //生成竞胜请求
        KeyValueMap customizedParams = new KeyValueMap();
        customizedParams.add("mt", Pangu.Mt.Win.original());
        customizedParams.add("ver", "3");
        String uri = keyValueMap.createOpenLogRequestUri(properties.getOpenLogRequestDomain(), customizedParams, true);
        // Errors are logged with the exception and not rethrown, so one failed send does not break
        // event delivery.
        try {
            openLogClient.request(uri);
        } catch (Exception e) {
            log.error("PanguAdShow2WinEventListener send openLog exception :", e);
        }
    }
}
