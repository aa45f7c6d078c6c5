/*
 * Tracks each ticket's daily budget use from view events and links it to position groups. A view
 * of an auto-settle ticket adds 0 and any other view adds 1 to a daily budget hash whose field is
 * the ticket id. Before that step, the amount is also handed to the position group service for the
 * viewed position. Afterwards, a BudgetNotEnoughOfDailyEvent is posted once the value reaches the
 * ticket's daily budget. The ticket is also added to its position group's closed set for one day
 * once that group's spend today reaches the configured limit.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.zennerix.adsprod.counter.event.BudgetNotEnoughOfDailyEvent;
import com.zennerix.adsprod.counter.event.TicketViewEvent;
import com.zennerix.adsprod.counter.ticket.AbstractViewCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.facade.media.PositionGroupService;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.ViewRequest;
import com.zennerix.adsprod.model.so.rules.PositionGroupRuleSo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 计划与广告位组的联动
 */
@Component
public class TicketForCpaDailyBudgetCounter extends AbstractViewCounter implements HashCounter, EventListener<TicketViewEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TicketForCpaDailyBudgetCounter.class);

    @Autowired
    private EventPark eventPark;

    @Autowired
    private PositionGroupService positionGroupService;

    @Autowired(required = false)
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketViewEvent event) {
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ViewRequest view = convertRequest(request);
        return String.valueOf(view.getTicketId());
    }

    @Override
    protected long getIncrementValue(ViewRequest ticketRequest, Ticket ticket) {
        // Views never grow an auto-settle ticket's count, because such tickets always add 0.
        return ticket.isAutoSettleType() ? 0 : 1;
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        return TicketKeyGenerator.Statistics.getBudgetOfDaily();
    }

    @Override
    protected void beforeIncrement(long val, ViewRequest viewRequest, Ticket ticket) {
        String position = viewRequest.getPosition();
        BigInteger ticketId = ticket.getId();
        positionGroupService.incrementIfNecessary(ticketId, position, val);
    }

    @Override
    protected void afterIncrement(long val, ViewRequest viewRequest, Ticket ticket) {
        // The test is >=, so with a daily budget of 100 the event is posted at val 100 and again
        // for every later call with a larger value, such as 101.
        if (val >= ticket.getBudgetDaily()) {
            eventPark.post(new BudgetNotEnoughOfDailyEvent(this, ticket));
        }
        // 计划级配置的广告位分组， 需要设置到不再允许投放
        handleClosed(viewRequest, ticket);
    }

    private void handleClosed(ViewRequest viewRequest, Ticket ticket) {
        // Any exception from the lookup or the update is logged and swallowed, so a failure here
        // does not propagate out of afterIncrement.
        try {
            String positionId = viewRequest.getPosition();
            BigInteger ticketId = ticket.getId();
            // 获取计划配置的广告位分组
            PositionGroupRuleSo.Entry config = fetcher.hfetch(
                    TicketKeyGenerator.Filter.getPositionGroup(ticketId), positionId, PositionGroupRuleSo.Entry.class);
            // If the ticket has no group configured for this position, no closing rule applies.
            if (null == config) {
                return;
            }
            String groupId = config.getGroupId();
            long limit = config.getLimit();
            Long budget = positionGroupService.getBudgetOfToday(ticketId, groupId);

            // 如果当前组的预算已经达到计划分配预算，则关闭计划继续投放该广告位分组
            if (budget >= limit && limit > 0) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Closed [{}] at {}, cfg: groupId={},limit={},budget={}",
                            ticketId, groupId, groupId, limit, budget);
                }
                // The ticket id goes into the group's closed set with an expiry of 86400 seconds,
                // which is one day.
                updater.supdate(TicketKeyGenerator.Position.getClosedTicket(groupId), 86400, String.valueOf(ticketId));
            }
        } catch (Exception e) {
            LOGGER.error("handleClosed: ", e);
        }
    }

}
