/*
 * Pauses an advertiser's open auto-settle tickets when its daily budget runs short, and reopens
 * them later from a background task. consume finds every ticket id of the advertiser named by the
 * event's ticket and reloads each ticket. It passes 2 and 7 to updateTicketStatus for those that
 * still belong to that advertiser, are auto-settle and pass isAvailableForStatus, then records the
 * advertiser in advertiserOnPause. The one-minute task started in afterPropertiesSet drains that
 * set through openAdvertiserTicket with the same 2 and 7. Event threads and the single recovery
 * thread share the set.
 */
package com.zennerix.adsprod.counter.event.listeners;

import com.zennerix.adsprod.counter.event.AdvertiserBudgetNotEnoughOfDailyEvent;
import com.zennerix.adsprod.facade.advertiser.AdvertiserService;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketService;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.NamedThreadFactory;

import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

/**
 * 广告主日预算不够事件响应
 */
@Component
public class AdvertiserBudgetNotEnoughOfDailyEventListener implements EventListener<AdvertiserBudgetNotEnoughOfDailyEvent>, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(AdvertiserBudgetNotEnoughOfDailyEventListener.class);


    private final TicketService ticketService;
    private final AdvertiserService advertiserService;
    /**
     * One worker thread, so recovery passes never overlap and each advertiser is handled by one
     * pass at a time.
     */
    private final ScheduledExecutorService recover = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("recover"));
    /**
     * Advertiser ids waiting to be reopened; as a set, an advertiser paused through many tickets
     * or events is held once. Iteration walks a snapshot, so removing during the loop and adds
     * from consume never throw ConcurrentModificationException; ids added mid-pass wait for the
     * next pass.
     */
    private final CopyOnWriteArraySet<BigInteger> advertiserOnPause = new CopyOnWriteArraySet<>();

    public AdvertiserBudgetNotEnoughOfDailyEventListener(TicketService ticketService, AdvertiserService advertiserService) {
        this.ticketService = ticketService;
        this.advertiserService = advertiserService;
    }

    /**
     * 要求Spring容器处理完其该工作后执行
     */
    @Override
    public void afterPropertiesSet() {
        // Every minute, advertisers paused here are reopened once their daily budget is unknown or
        // positive; an advertiser stays in the set until that check passes. A failure is logged and
        // the advertiser waits for the next pass, so the task keeps running.
        recover.scheduleWithFixedDelay(() -> {
            if (CollectionUtils.isEmpty(advertiserOnPause)) {
                return;
            }
            for (BigInteger id : advertiserOnPause) {
                try {
                    // For example, a budget of 0 or -100 keeps the advertiser paused, while 500 or
                    // null reopens it.
                    Long dailyBudget = advertiserService.getAdvertiserDailyBudget(id);
                    if (null == dailyBudget || dailyBudget > 0) {
                        // 广告主日预算未知或>0，则重新开启计划
                        advertiserService.openAdvertiserTicket(id, (byte) 2, 7);
                        advertiserOnPause.remove(id);
                    }
                } catch (Exception e) {
                    log.error("Recover advertiser " + id, e);
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(AdvertiserBudgetNotEnoughOfDailyEvent event) {
        // The event must carry a ticket; only its advertiser id is used, and the tickets handled
        // are the ones loaded below.
        Ticket ticket = event.getTicket();
        BigInteger advertiser = ticket.getAdvertiser();
        if (Objects.isNull(advertiser)) {
            // 跳过无广告主ID的票据
            return;
        }
        // 按广告主ID查询所有的计划
        List<BigInteger> ids = ticketService.getTicketIdsByAdvertiserId(advertiser);
        if (CollectionUtils.isEmpty(ids)) {
            // 跳过无计划的广告主
            return;
        }
        for (BigInteger id : ids) {
            // Each id is loaded again, and a ticket that can no longer be loaded is skipped.
            Ticket advertiserTicket = ticketService.get(id);
            if (Objects.isNull(advertiserTicket)) {
                continue;
            }
            // BigInteger equality compares values; a reloaded ticket with no advertiser never
            // matches.
            boolean isSameAdvertiser = null != advertiserTicket.getAdvertiser() && advertiserTicket.getAdvertiser().equals(advertiser);
            boolean isAutoSettle = advertiserTicket.isAutoSettleType();
            if (isSameAdvertiser && isAutoSettle && advertiserTicket.isAvailableForStatus()) {
                // The result is only logged, and the advertiser is tracked on the next line even
                // when the update returns false, so recovery still visits it.
                boolean flag = ticketService.updateTicketStatus(id, (byte) 2, 7);
                if (log.isInfoEnabled()) {log.info("\u5e7f\u544a\u5238({})\u72b6\u6001(\u6682\u505c-\u65e5\u9884\u7b97\u4e0d\u8db3)\u66f4\u65b0\uff0c\u7ed3\u679c:{}", id, flag);}
                // Called once per qualifying ticket; repeats collapse in the set.
                advertiserOnPause.add(advertiser);
            }
        }
    }
}
