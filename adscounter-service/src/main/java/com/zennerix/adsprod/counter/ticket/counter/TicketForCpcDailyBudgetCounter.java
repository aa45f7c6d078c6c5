/*
 * Tracks each ticket's spend for the day from click events. Each TicketClickEvent goes to the
 * inherited consume, which uses the hooks overridden here. They supply the amount a click is
 * worth, the shared daily hash key, and the ticket id as its field. They also add side counts per
 * entry ticket, asset, position-hour and position time-limit config. afterIncrement then checks
 * the value it receives against the daily budget, spend-warning thresholds, position-group limits
 * and OCPC explore counters. Results are stored through the fetcher and updater, and events are
 * posted on eventPark.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.alibaba.fastjson.JSON;
import com.zennerix.adsprod.counter.event.BudgetNotEnoughOfDailyEvent;
import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.counter.event.TicketCostExceedCostWarnEvent;
import com.zennerix.adsprod.counter.ticket.AbstractClickCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.facade.media.PositionGroupService;
import com.zennerix.adsprod.facade.ticket.AdTicketCost;
import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.TicketPositionTimesLimit;
import com.zennerix.adsprod.facade.ticket.TicketPositionTimesLimitService;
import com.zennerix.adsprod.model.so.rules.PositionGroupRuleSo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.EventPark;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;
import com.zennerix.warcar.utils.localdate.LocalDateTimeHelper;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 广告券的每天的消费
 */
@Component
public class TicketForCpcDailyBudgetCounter extends AbstractClickCounter implements HashCounter, EventListener<TicketClickEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TicketForCpcDailyBudgetCounter.class);
    @Autowired
    private EventPark eventPark;

    @Autowired
    private PositionGroupService positionGroupService;
    /**
     * Optional bean; it is used only inside handleNewCostExceedWarning and handleClosed, whose
     * exceptions are caught and logged rather than propagated.
     */
    @Autowired(required = false)
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;
    @Autowired
    private TicketPositionTimesLimitService ticketPositionTimesLimitService;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketClickEvent event) {
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ClickRequest click = convertRequest(request);
        return String.valueOf(click.getTicketId());
    }

    @Override
    protected long getIncrementValue(ClickRequest clickRequest, Ticket ticket) {
        // A click that is not valid, or an OCPA click flagged as cost, adds nothing to the daily
        // spend.
        if (!clickRequest.isValid()
                || (ticket.isOCPA() && clickRequest.isCost())) {
            return 0;
        } else if (clickRequest.isValid() && ticket.isOCPA() && !clickRequest.isCost()) {
            //ocpa 需要按照cpa价格进行递增 如果是点击成功 需要递增一次点击花费 点击花费需要按照系统展示的价格进行
            return ticket.getCpaPrice();
        } else {
            // Example: a valid click on an auto-settle, non-OCPA ticket with offerPrice null and
            // price 30 adds 30; the same click on a ticket that is not auto-settle adds 0.
            Integer offerPrice = ticket.getOfferPrice();
            return ticket.isAutoSettleType() ? (null == offerPrice ? ticket.getPrice() : offerPrice) : 0;
        }
    }

    @Override
    protected void beforeIncrement(long val, ClickRequest clickRequest, Ticket ticket) {
        String position = clickRequest.getPosition();
        BigInteger ticketId = ticket.getId();
        positionGroupService.incrementIfNecessary(ticketId, position, val);
        //处理点位下票的统计
        processPositionTicketTimesLimit(val, clickRequest, ticket);
    }

    @Override
    protected void incrementOther(ClickRequest clickRequest, Ticket ticket, long incrementValue) {
        if (null != clickRequest.getEntrTicketId()) {
            String field = String.valueOf(clickRequest.getEntrTicketId());
            counter.hincrementByAndGet(TicketKeyGenerator.Statistics.getPanGuCostOfDaily(), field, incrementValue, this.getExpireTimeInSeconds());
        }
        if (null != clickRequest.getAssetsId()) {
            String field = String.valueOf(clickRequest.getAssetsId());
            counter.hincrementByAndGet(TicketKeyGenerator.Statistics.getAssetsBudgetOfDaily(DateHelper.format("yyyyMMdd")),
                    field, incrementValue, this.getExpireTimeInSeconds());
        }
        if (StringUtils.isNotBlank(clickRequest.getPosition())) {
            counter.hincrementByAndGet(TicketKeyGenerator.Statistics.getPositionHourBudget(DateHelper.format("yyyyMMddHH")),
                    clickRequest.getPosition(), incrementValue, this.getExpireTimeInSeconds());
        }
    }

    @Override
    protected void afterIncrement(long val, ClickRequest clickRequest, Ticket ticket) {
        if (val >= ticket.getBudgetDaily()) {
            eventPark.post(new BudgetNotEnoughOfDailyEvent(this, ticket));
        }
        // 判断配置的的位置
        handleClosed(clickRequest, ticket);
        // 消耗预警
        handleNewCostExceedWarning(val, clickRequest, ticket);

        // handle ocpc explore
        handleExploreConsume(clickRequest, ticket);
    }

    /**
     * One hash for all tickets: field is the ticket id, value is a JSON array of AdTicketCost
     * warning configs read by handleNewCostExceedWarning.
     */
    public KeyGenerator getTicketCost() {
        return () -> KeyBuilder.build("AD", "TICKET", "NEWCOSWARN");
    }

    /**
     * Per-day, per-ticket hash whose field is a warning config id and whose value is the next
     * spend threshold that triggers a warning.
     */
    public KeyGenerator getTicketCostConsume(Long ticketId, String date) {
        return () -> KeyBuilder.build("AD", "TICKET", "NEWCOST", "CONSUME", date, ticketId);
    }


    /**
     * Per-day, per-ticket hash holding, per config id, the multiple of the warning step that was
     * last crossed; it is read before being overwritten, so an event carries the previous
     * multiple.
     */
    public KeyGenerator getTicketCostCosredis(Long ticketId, String date) {
        return () -> KeyBuilder.build("AD", "TICKET", "NEWCOST", "COSREDIS", date, ticketId);
    }


    private void handleExploreConsume(ClickRequest clickRequest, Ticket ticket) {
        // Only OCPC tickets with explore pricing are counted. Clicks that are both valid and
        // conversion-valid increase the valid-click hash. All other clicks add the offer price to
        // the explore budget and 1 to the explore click count. Each count is written twice, under
        // the ticket id and under the position, in the same hash.
        try {
            String ticketId = ticket.getId().toString();
            String positionId = clickRequest.getPosition();
            if (!ticket.isOcpc()) {
                return;
            }
            if (!ticket.isExplorePrice()) {
                return;
            }
            if (clickRequest.isValid() && clickRequest.isConversionValid()) {
                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreValidClick(ticketId), ticketId, 1L, this.getExpireTimeInSeconds());
                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreValidClick(ticketId), positionId, 1L, this.getExpireTimeInSeconds());
            } else {
                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreBudget(ticketId), ticketId, ticket.getOfferPrice(), this.getExpireTimeInSeconds());
                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreBudget(ticketId), positionId, ticket.getOfferPrice(), this.getExpireTimeInSeconds());

                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreClick(ticketId), ticketId,1L, this.getExpireTimeInSeconds());
                counter.hincrementByAndGet(TicketKeyGenerator.ticketExploreClick(ticketId), positionId, 1L, this.getExpireTimeInSeconds());
            }
        } catch (Exception e) {
            LOGGER.error("券消耗提醒记录添加失败", e);
        }
    }

    private void handleNewCostExceedWarning(long val, ClickRequest clickRequest, Ticket ticket) {
        // Worked example with cosWarn 100. On the first call for a config, no threshold is stored
        // yet, so 100 is saved and nothing is posted even if val is already larger. Later, with
        // val 250, the event is posted. The threshold then becomes 100 + (250 - 50) = 300, and the
        // crossed multiple becomes 200.
        try {
            String result = fetcher.hfetch(getTicketCost(), ticket.getId() + "", String.class);
            if (StringUtils.isBlank(result)) {
                return;
            }
            String date = LocalDateTimeHelper.getDateStringNow();
            List<AdTicketCost> list = JSON.parseArray(result, AdTicketCost.class);
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            // Every entry written below expires at the next local midnight, so thresholds restart
            // each day together with the date-based keys.
            LocalDateTime midnight = LocalDateTime.now().plusDays(1).withHour(0).withMinute(0).withSecond(0).withNano(0);
            long seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), midnight);
            for (AdTicketCost adTicketCost : list) {
                //预警
                Double cosWarn =   Double.valueOf(adTicketCost.getCosWarn());
                // The key uses the config's own ticket id and today's date, while the field is the
                // config id, so several configs on one ticket keep separate thresholds.
                Double costRdis = fetcher.hfetch(getTicketCostConsume(adTicketCost.getTicketId(), date), adTicketCost.getId().toString(), Double.class);
                if (costRdis == null) {
                    //放入缓存 以当天凌晨 为cache 过期时间
                    updater.hupdate(getTicketCostConsume(adTicketCost.getTicketId(), date), adTicketCost.getId().toString(), cosWarn, (int) seconds);
                } else {
                    if (val >= costRdis) {
                        //超过了预警 并且自己也要预警
                        Double finalCostRdis = fetcher.hfetch(getTicketCostCosredis(adTicketCost.getTicketId(), date), adTicketCost.getId().toString(), Double.class);
                        eventPark.post(new TicketCostExceedCostWarnEvent(this, ticket, val, finalCostRdis, clickRequest.getPosition(), adTicketCost.getId()));
                        //更新预警阈值
                        updater.hupdate(getTicketCostConsume(adTicketCost.getTicketId(), date), adTicketCost.getId().toString(),
                                cosWarn + ( val - (val % cosWarn)), (int) seconds);
                        //更新预警阈值计算值
                        updater.hupdate(getTicketCostCosredis(adTicketCost.getTicketId(), date), adTicketCost.getId().toString(),
                                (val -(val % cosWarn)),
                                (int) seconds);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("券消耗提醒记录添加失败", e);
        }
    }
    private void processPositionTicketTimesLimit(long val, ClickRequest clickRequest, Ticket ticket) {
        // Only runs when the service returns a limit config for this ticket and position in the
        // current hour. The spend is then accumulated per ticket, config id and position, with a
        // one-day expiry.
        String position = clickRequest.getPosition();
        //获取配置的时间段数据
        TicketPositionTimesLimit currentHourTicketPositionTimesLimit = ticketPositionTimesLimitService
                .getCurrentHourTicketPositionTimesLimitByTicketAndPosition(ticket.getId().toString(), position);
        //现在没有配置 不需要处理
        if (currentHourTicketPositionTimesLimit == null) {
            return;
        }
        //CFG_ID
        String configId = currentHourTicketPositionTimesLimit.getConfigId().toString();
        //然后以票ID和CFG_ID 为key 来进行计数
        Long currentConsume = counter.incrementByAndGet(
                TicketKeyGenerator.ticketPositionTimesLimitConfigCount(ticket.getId(), configId, position), val, 86400);
        //当前消耗达到手动设置的预算的时候进行关停
        long limitPrice = Optional.ofNullable(currentHourTicketPositionTimesLimit.getLimitPrice()).orElse(-1L);
        // A null limit price becomes -1, which turns closing off. Otherwise, once the accumulated
        // spend reaches the limit, the ticket is recorded in the config's close hash and in the
        // position's closed-ticket set, each for 86400 seconds.
        if (limitPrice >= 0 && currentConsume >= limitPrice) {
            //更新关停详情
            updater.hupdate(TicketKeyGenerator.ticketPositionTimesLimitConfigClose(ticket.getId(), configId),
                    position, ticket.getId(), 86400);
            //记录关停点位
            String ticketId = String.valueOf(ticket.getId());
            updater.supdate(TicketKeyGenerator.setTicketClosedPosition(position), 86400, ticketId);
        }
    }

    private void handleClosed(ClickRequest clickRequest, Ticket ticket) {
        // Looks up the position-group rule for this ticket and position. If the group's spend for
        // today, taken from positionGroupService, has reached the rule's limit, the ticket id is
        // added to that group's closed-ticket set for 86400 seconds. A negative limit never
        // closes.
        try {
            String positionId = clickRequest.getPosition();
            BigInteger ticketId = ticket.getId();
            PositionGroupRuleSo.Entry config = fetcher.hfetch(TicketKeyGenerator.Filter.getPositionGroup(ticketId), positionId, PositionGroupRuleSo.Entry.class);
            if (null == config) {
                return;
            }

            String groupId = config.getGroupId();
            long limit = config.getLimit();

            // 今日消耗
            Long current = positionGroupService.getBudgetOfToday(ticketId, groupId);

            if (limit >= 0 && current >= limit) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Closed [{}] at {}, cfg: groupId={},limit={},budget={}", ticketId, groupId, groupId, limit, current);
                }
                updater.supdate(TicketKeyGenerator.Position.getClosedTicket(groupId), 86400, String.valueOf(ticketId));
            }
        } catch (Exception e) {
            LOGGER.error("handleClosed: ", e);
        }
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        return TicketKeyGenerator.Statistics.getBudgetOfDaily();
    }
}
