/*
 * Counts valid clicks per user on each ticket and closes the ticket for users who pass its
 * click-times rules. The inherited consume stores the count in a per-ticket daily hash whose field
 * is the uid, adding 1 only for valid clicks. afterIncrement first runs processAdx, which applies
 * only to ticket types 5 and 6. That step writes closure hashes for today and for recent N-day
 * totals. Then, for any ticket with a rule and a non-empty uid, type-2 entries whose N-day click
 * count reaches the maximum add the ticket to the user's closed-ticket sorted set.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.zennerix.adsprod.counter.event.TicketClickEvent;
import com.zennerix.adsprod.counter.ticket.AbstractClickCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.counter.user.UserStatisticsService;
import com.zennerix.adsprod.counter.utils.AdsServiceDateHelper;
import com.zennerix.adsprod.counter.utils.DateUtils;
import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.model.so.rules.TicketTimesRuleSo;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.cache.Updater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.TypeHelper;
import com.google.common.collect.Maps;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 广告券推广，每个用户每个周期内的点击超限
 */
@Component
public class TicketUserDailyClickCounter extends AbstractClickCounter implements HashCounter, EventListener<TicketClickEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(TicketUserDailyClickCounter.class);


    @Autowired
    private UserStatisticsService userStatisticsService;

    @Autowired
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketClickEvent event) {
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    protected int getExpireTimeInSeconds() {
        return TypeHelper.castToInt(DateHelper.getRemainSecondsOfDay(7));
    }

    @Override
    protected long getIncrementValue(ClickRequest clickRequest, Ticket ticket) {
        // Only valid clicks are counted toward the per-user limit; other clicks add 0.
        return clickRequest.isValid() ? 1 : 0;
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        return TicketKeyGenerator.Statistics.getClickOfDaily(ticketId);
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ClickRequest clickRequest = convertRequest(request);
        return clickRequest.getUid();
    }

    @Override
    protected void afterIncrement(long val, ClickRequest clickRequest, Ticket ticket) {
        //类型为5或6的广告券，需要按照广告券的点击限制计数
        processAdx(val,clickRequest,ticket);

        BigInteger ticketId = ticket.getId();
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("ticketid", ticketId);

        TicketTimesRuleSo rule = fetcher.fetch(
                TicketKeyGenerator.getTimes(parameters),
                null, TicketTimesRuleSo.class);
        if (null == rule) {
            return;
        }

        String uid = clickRequest.getUid();
        if (StringUtils.isEmpty(uid)) {
            return;
        }

        List<TicketTimesRuleSo.Entry> entries = rule.getEntries();
        KeyGenerator keyClosedTickets = TicketKeyGenerator.User.getClosedTickets(uid);
        // The score is the current time in milliseconds, so the sorted set is ordered by when each
        // ticket was closed for this user; closing again only refreshes the score.
        double score = System.currentTimeMillis();

        for (TicketTimesRuleSo.Entry entry : entries) {
            int cycle = entry.getCycle();
            long max = entry.getCount();
            if (entry.getType() == 2 && userStatisticsService.countClickOfSeveralDays(uid, ticketId, cycle) >= max) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Closed [{}] at {}", ticketId, uid);
                }
                updater.zupdate(keyClosedTickets, score, String.valueOf(ticketId), 86400);
            }
        }

    }

    private void processAdx(long val, ClickRequest clickRequest, Ticket ticket){
        // The rule signature is cycle, type and max joined by dashes; for example cycle 3, type 2,
        // max 10 gives "3-2-10", stored as the hash value next to the ticket id.
        if(ticket.getType()!=6 && ticket.getType()!=5){
            return;
        }
        BigInteger ticketId = ticket.getId();
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("ticketid", ticketId);

        TicketTimesRuleSo rule = fetcher.fetch(
                TicketKeyGenerator.getTimes(parameters),
                null, TicketTimesRuleSo.class);
        if (null == rule) {
            return;
        }

        String uid = clickRequest.getUid();
        if(StringUtils.isEmpty(uid)){
            return;
        }
        List<TicketTimesRuleSo.Entry> entries = rule.getEntries();

        for (TicketTimesRuleSo.Entry entry : entries) {
            int cycle = entry.getCycle();
            long max = entry.getCount();
            int type=entry.getType();
            String ruleSignature=cycle+"-"+type+"-"+max;
            if (entry.getType() == 2){
                //统计当天的
                counterToday(uid,ticketId,cycle,max,ruleSignature);
                //统计最近N天的
                counterSeveralDays(uid,ticketId,cycle,max,ruleSignature);
            }
        }

    }

    /**
     * 统计当天的点击量
     */
    private void counterToday(String uid,BigInteger ticketId,int cycle,long max,String rule){
        // Reads today's count from the same hash this counter increments. When the count reaches
        // max, the closure is written under each date returned by getSeveralDateListLater(cycle).
        // Each entry expires after cycle days, for example 3 × 86400 = 259200 seconds when cycle
        // is 3.
        KeyGenerator clickOfDaily = TicketKeyGenerator.Statistics.getClickOfDaily(ticketId);
        long count = counter.hget(clickOfDaily,uid);
        if(count>=max){
            List<String> dateList = AdsServiceDateHelper.getSeveralDateListLater(cycle);
            for (String d:dateList){
                int second=cycle*24*3600;
                KeyGenerator key = TicketKeyGenerator.User.getClickClosedTicketByUidV2(d, uid);
                updater.hupdate(key, String.valueOf(ticketId), rule,second);
            }
        }
    }


    /**
     * 统计最近N天的点击量（包含今天）
     */
    private void counterSeveralDays(String uid,BigInteger ticketId,int cycle,long max,String rule){
        // Uses the user-statistics N-day total instead of today's hash. The closure goes to a key
        // built from the uid alone, and it expires after the seconds that
        // DateUtils.getDayRemainingTime returns, cast to int.
        if(userStatisticsService.countClickOfSeveralDays(uid, ticketId, cycle) >= max) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Closed [{}] at {}", ticketId, uid);
            }
            long second = DateUtils.getDayRemainingTime();
            KeyGenerator key = TicketKeyGenerator.User.getClickClosedTicketByUidV2( uid);
            updater.hupdate(key, String.valueOf(ticketId),rule, (int) second);
        }
    }
}
