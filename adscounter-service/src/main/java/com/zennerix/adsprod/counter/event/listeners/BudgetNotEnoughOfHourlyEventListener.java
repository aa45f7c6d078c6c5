/*
 * Pauses one ticket when the budget for its time segment runs short, optionally leaving a marker
 * for that segment in the cache. consume reloads the ticket and skips it when it is gone, has
 * status 3 or fails isAvailableForStatus. When the event is flagged as a semaphore, it writes a
 * "trigger-start-end" value under a per-ticket key that expires just before the segment ends. It
 * then calls updateTicketStatus(id, 2, 5). Nothing here reopens the ticket later.
 */
package com.zennerix.adsprod.counter.event.listeners;

import com.zennerix.adsprod.counter.event.BudgetNotEnoughOfHourlyEvent;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.TicketService;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class BudgetNotEnoughOfHourlyEventListener implements EventListener<BudgetNotEnoughOfHourlyEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BudgetNotEnoughOfHourlyEventListener.class);

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;
    @Autowired
    private TicketService ticketService;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(BudgetNotEnoughOfHourlyEvent event) {
        // The ticket is reloaded by id so the status checks use current state rather than the copy
        // carried by the event; a ticket deleted meanwhile is left alone.
        Ticket ticket = ticketService.get(event.getTicket().getId());
        // 状态为3的计划不能改状态
        if (Objects.isNull(ticket) || 3 == ticket.getStatus()) {
            // Status 3 is checked before availability, so such a ticket is never touched and no
            // marker is written for it.
            return;
        }
        if (!ticket.isAvailableForStatus()) {
            return;
        }
        BigInteger id = ticket.getId();

        /**
         * 如果不足时,需要把当前时间段保存到Redis中
         */
        boolean semaphore = event.isSemaphore();
        // The marker is written before the status change, so it stays even if the update fails.
        if (semaphore){ //是否是下一个时间段 预算不足的信号量
            setSemaphore(id, event.getTrigger(),event.getSegmentStart(),event.getSegmentEnd());
        }
        // The result only chooses between an info log and a warn log; nothing is retried.
        boolean flag = ticketService.updateTicketStatus(id, (byte) 2, 5);
        if (flag) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("\u5e7f\u544a\u5238({})\u72b6\u6001(\u6682\u505c-\u65f6\u95f4\u6bb5\u9884\u7b97\u4e0d\u8db3)\u66f4\u65b0\u5b8c\u6210", id);
            }
        } else {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn("\u5e7f\u544a\u5238({})\u72b6\u6001(\u6682\u505c-\u65f6\u95f4\u6bb5\u9884\u7b97\u4e0d\u8db3)\u66f4\u65b0\u5931\u8d25!", id);
            }
        }
    }

    /**
     * 保存时间段预算不足的信号量，在该时间段结束前失效
     */
    private void setSemaphore(BigInteger id,int trigger, int segmentStart, int segmentEnd) {
        /**
         * 信号的失效时间 = 到时间段结束的剩余秒数 - 一秒
         */
        long expire = getRemainSecondsOfHour(segmentEnd -trigger) - 1L;
        // For example, trigger 14 and segmentEnd 16 at 20 minutes past the hour give 7200-1200-1 =
        // 5999 seconds. A segmentEnd at or before trigger gives zero or less, and then no marker
        // is written.
        if (expire <= 0L) {
            return;
        }
        // Trigger 14, start 14 and end 16 give "14-14-16".
        String value = StringUtils.join(new Object[]{trigger, segmentStart, segmentEnd}, '-');
        // One key per ticket, so a later event for the same ticket overwrites the value and its
        // expiry.
        updater.update(TicketKeyGenerator.Temp.getTimelineOutOfBudget(id), value, (int) expire);
    }
    /**
     * 求出当前时刻距离当前整点之后第hour个整点的相差秒数
     */
    private static long getRemainSecondsOfHour(int hour) {
        // Subtracts the seconds already elapsed in the current hour. For example, hour 1 at 10
        // minutes 30 seconds past gives 3600-630 = 2970.
        return 3600 * hour - DateUtils.getFragmentInSeconds(Calendar.getInstance(), Calendar.HOUR_OF_DAY);
    }

}
