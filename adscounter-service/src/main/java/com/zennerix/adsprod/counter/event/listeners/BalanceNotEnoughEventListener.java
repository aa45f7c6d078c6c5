/*
 * Pauses an advertiser's open auto-settle tickets once its balance is zero or below, and lets them
 * run again after the balance turns positive. consume checks each ticket of the advertiser and
 * reads the balance again for every matching ticket. It pauses a ticket with
 * updateTicketStatus(id, 2, 2) only while that balance is zero or less, and leaves a ticket alone
 * when its latest status is 3. Advertisers it pauses go into advertiserOnPause. Every minute, the
 * task started in afterPropertiesSet calls incrementBalance(id, 0L) for each one whose balance is
 * above zero and drops it from the set.
 */
package com.zennerix.adsprod.counter.event.listeners;

import com.zennerix.adsprod.counter.event.BalanceNotEnoughEvent;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BalanceNotEnoughEventListener implements EventListener<BalanceNotEnoughEvent>, InitializingBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(BalanceNotEnoughEventListener.class);

    /**
     * Spring sets these fields before afterPropertiesSet, and the recovery task first runs a
     * minute after scheduling, so the services are in place when it uses them.
     */
    @Autowired
    private TicketService ticketService;
    @Autowired
    private AdvertiserService advertiserService;

    /**
     * One worker thread, so recovery passes never overlap.
     */
    private final ScheduledExecutorService recover = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("recover"));

    /**
     * Shared by event threads and the recovery thread; iteration walks a snapshot, so removing
     * inside the loop is allowed and ids added mid-pass wait for the next pass.
     */
    private final CopyOnWriteArraySet<BigInteger> advertiserOnPause = new CopyOnWriteArraySet<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        // Every minute, paused advertisers whose balance is now above zero are released; a null or
        // non-positive balance keeps them waiting for the next pass, and so does a failure, which
        // is logged.
        recover.scheduleWithFixedDelay(() -> {
            if (CollectionUtils.isNotEmpty(advertiserOnPause)) {
                // The timing is taken only when the set is non-empty, so idle passes log nothing.
                long start = System.currentTimeMillis();
                for (BigInteger id : advertiserOnPause) {
                    try {
                        Long balance = advertiserService.getAdvertiserBalance(id);
                        if (null != balance && balance > 0L) {
                            // The id is removed only after this call returns normally; if it
                            // throws, the catch below keeps the id for the next pass.
                            advertiserService.incrementBalance(id, 0L);
                            advertiserOnPause.remove(id);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Recover advertiser " + id, e);
                    }
                }
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Finished recover advertiser's ticket in {} ms", (System.currentTimeMillis() - start));
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(BalanceNotEnoughEvent event) {
        Ticket ticket = event.getTicket();
        BigInteger advertiser = ticket.getAdvertiser();
        if (Objects.isNull(advertiser)) {
            // 跳过无广告主ID的票据
            return;
        }
        // 按广告主ID查询所有的计划
        List<BigInteger> ids = ticketService.getTicketIdsByAdvertiserId(advertiser);
        if (CollectionUtils.isNotEmpty(ids)) {
            // Inside this lambda, return moves on to the next id, like continue in a loop.
            ids.forEach(id -> {
                Ticket advertiserTicket = ticketService.get(id);
                if (Objects.isNull(advertiserTicket)) {
                    return;
                }
                boolean isSameAdvertiser = null != advertiserTicket.getAdvertiser() && advertiserTicket.getAdvertiser().equals(advertiser);
                boolean isAutoSettle = advertiserTicket.isAutoSettleType();
                if (isSameAdvertiser && isAutoSettle && advertiserTicket.isAvailableForStatus()) {
                    // For example, a balance of 0 pauses the ticket, while 150 or null leaves it
                    // untouched and the advertiser is not tracked.
                    Long balance = advertiserService.getAdvertiserBalance(advertiser);
                    if (null != balance && balance <= 0L) {
                        // The ticket is read once more right before the write, so a status of 3
                        // set in the meantime is respected.
                        Ticket latestTicket = ticketService.get(id);
                        // Status-3 tickets are never changed here, and the advertiser is not added
                        // to the set on their account.
                        if (latestTicket.getStatus() == 3) {
                            return;
                        }
                        // Same first argument as the daily-budget listener, but 2 in place of its
                        // 7.
                        boolean flag = ticketService.updateTicketStatus(id, (byte) 2, 2);
                        if (flag) {
                            if (LOGGER.isInfoEnabled()) {
                                LOGGER.info("\u5e7f\u544a\u5238({})\u72b6\u6001(\u6682\u505c-\u4f59\u989d\u4e0d\u8db3)\u66f4\u65b0\u5b8c\u6210", id);
                            }
                        } else {
                            if (LOGGER.isWarnEnabled()) {
                                LOGGER.warn("\u5e7f\u544a\u5238({})\u72b6\u6001(\u6682\u505c-\u4f59\u989d\u4e0d\u8db3)\u66f4\u65b0\u5931\u8d25!", id);
                            }
                        }
                        // Added whether or not the update succeeded, so the recovery task still
                        // checks this advertiser.
                        advertiserOnPause.add(advertiser);
                    }
                }
            });
        }
    }
}
