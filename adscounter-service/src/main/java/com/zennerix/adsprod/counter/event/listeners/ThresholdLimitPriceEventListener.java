/*
 * On each click event for an auto-settle ticket, recomputes today's average click price from
 * cached counters and keeps the ticket's entry in the limit-price-enabled hash up to date. A
 * per-ticket "online-offline" config sets two limits. An average below offline removes the entry,
 * and an average above online writes "average-clickRatio". An average in between only refreshes an
 * entry that already exists, so a ticket switches on above one limit and off below the other. All
 * state lives in the cache reached through fetcher and updater; the listener holds none.
 */
package com.zennerix.adsprod.counter.event.listeners;

import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.math.BigDecimal;

import javax.annotation.Resource;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ThresholdLimitPriceEventListener implements EventListener<TicketClickEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThresholdLimitPriceEventListener.class);

    @Resource(name = "jedisFetcher")
    private Fetcher fetcher;
    @Resource(name = "jedisUpdater")
    private Updater updater;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketClickEvent event) {
        Ticket ticket = event.getTicket();
        if (!ticket.isAutoSettleType()) {
            return;
        }
        updateLimitPriceEnabled(ticket);
    }

    /**
     * 记录当天实时点击均价
     */
    private void updateLimitPriceEnabled(Ticket ticket) {
        // The ticket id as a string is the field name in every hash read or written below.
        final String ticketId = String.valueOf(ticket.getId());
        final String config = fetcher.hfetch(TicketKeyGenerator.Threshold.getLimitPriceConfig(), ticketId, String.class);
        if (StringUtils.isBlank(config)) {
            return;
        }
        /*
         * 解析点击均价阀值配置
         */
        final String[] strings = StringUtils.split(config, "-");
        // For example, "100-80" gives online 100 and offline 80; any parts after the second are
        // ignored.
        if (strings.length < 2) {
            return;
        }
        // NumberUtils.toLong yields 0 for text it cannot parse, so a malformed limit is caught by
        // the zero check and treated like a missing config.
        final long online = NumberUtils.toLong(strings[0]);
        final long offline = NumberUtils.toLong(strings[1]);
        if (online == 0 || offline == 0) {
            return;
        }
        /*
         * 取得实时点击
         */
        final Long clicks = fetcher.hfetch(TicketKeyGenerator.Statistics.getClickOfDaily(), ticketId, Long.class);
        if (null == clicks || 0L == clicks) {
            return;
        }
        /*
         * 取得实时消耗
         */
        final Long budgetOfToday = fetcher.hfetch(TicketKeyGenerator.Statistics.getBudgetOfDaily(), ticketId, Long.class);
        if (null == budgetOfToday || 0L == budgetOfToday) {
            return;
        }
        /*
         * 计算当前点击均价
         */
        final long avgClickPrice = new BigDecimal(budgetOfToday).divide(new BigDecimal(clicks), 3, BigDecimal.ROUND_HALF_UP).longValue();
        String action = "NONE";
        // With online 100 and offline 80: an average of 70 removes the entry, 120 writes it, and
        // 90 rewrites it only if an entry exists, otherwise nothing changes.
        if (avgClickPrice < offline) {
            removeInEnabled(ticketId);
            action = "OFF";
        } else if (avgClickPrice > online) {
            updateInEnabled(ticketId, clicks, avgClickPrice);
            action = "ON";
        } else if (avgClickPrice <= online && isExistsInEnabled(ticketId)) {
            updateInEnabled(ticketId, clicks, avgClickPrice);
            action = "MODIFY";
        }
        //打印日志
        if (LOGGER.isInfoEnabled()) {
            // The action logged is the branch taken; "ON" or "MODIFY" can appear even when
            // updateInEnabled wrote nothing because views were missing.
            LOGGER.info("\u5e7f\u544a\u5238({})\u9650\u4ef7{}\u5904\u7406\u5b8c\u6210\u3002{}={}/{} - on:{}, off:{}", ticketId, action, avgClickPrice, budgetOfToday, clicks, online, offline);
        }
    }

    private void removeInEnabled(String ticketId) {
        updater.hremove(TicketKeyGenerator.Threshold.getLimitPriceEnabled(), ticketId);
    }

    /**
     * Missing or zero daily views skip the write. For example, 30 clicks over 1000 views give
     * 0.030, stored as "105-0.03".
     */
    private void updateInEnabled(String ticketId, Long clicks, long avgClickPrice) {
        final Long views = fetcher.hfetch(TicketKeyGenerator.Statistics.getViewOfDaily(), ticketId, Long.class);
        if (null == views || 0L == views) {
            return;
        }
        final double clickRatio = new BigDecimal(clicks).divide(new BigDecimal(views), 3, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Passes 86400 seconds, one day, as the expiry argument.
        updater.hupdate(TicketKeyGenerator.Threshold.getLimitPriceEnabled(), ticketId, avgClickPrice + "-" + clickRatio, 86400);
    }

    /**
     * A blank stored value counts as absent.
     */
    private boolean isExistsInEnabled(String ticketId) {
        final String value = fetcher.hfetch(TicketKeyGenerator.Threshold.getLimitPriceEnabled(), ticketId, String.class);
        return StringUtils.isNotBlank(value);
    }

}
