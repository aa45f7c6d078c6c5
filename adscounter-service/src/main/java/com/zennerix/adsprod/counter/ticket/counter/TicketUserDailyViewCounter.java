/*
 * Counts ticket views per user and closes a ticket for a user once a view limit is reached. View
 * events may arrive concurrently from the event bus. Each event goes to the inherited consume;
 * views are kept in one hash per ticket, with the user id as the field. After each increment, the
 * ticket's times rule is fetched, and every type-1 entry whose limit the user has reached marks
 * the ticket closed. The mark goes into the user's sorted set and, for ticket types 5 and 6, also
 * into dated and undated hashes that hold the rule signature.
 */
package com.zennerix.adsprod.counter.ticket.counter;

import com.zennerix.adsprod.counter.event.TicketViewEvent;
import com.zennerix.adsprod.counter.ticket.AbstractViewCounter;
import com.zennerix.adsprod.counter.ticket.HashCounter;
import com.zennerix.adsprod.counter.user.UserStatisticsService;
import com.zennerix.adsprod.counter.utils.AdsServiceDateHelper;
import com.zennerix.adsprod.counter.utils.DateUtils;
import com.zennerix.adsprod.facade.ticket.CounterRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.adsprod.facade.ticket.ViewRequest;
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

@Component
public class TicketUserDailyViewCounter extends AbstractViewCounter implements HashCounter, EventListener<TicketViewEvent> {

    private final static Logger LOGGER = LoggerFactory.getLogger(TicketUserDailyViewCounter.class);

    /**
     * Supplies the multi-day view totals that are compared with each rule entry's count.
     */
    @Autowired
    private UserStatisticsService userStatisticsService;
    @Autowired
    private Fetcher fetcher;
    /**
     * Performs the sorted-set and hash writes; each write sets the key's expiry in seconds.
     */
    @Autowired
    @Qualifier("jedisUpdater")
    private Updater updater;

    @Subscribe
    @AllowConcurrentEvents
    @Override
    public void consume(TicketViewEvent event) {
        // Unwraps the event into its request and ticket for the inherited counting logic.
        super.consume(event.getRequest(), event.getTicket());
    }

    @Override
    protected int getExpireTimeInSeconds() {
        // Expiry of the counter key: the seconds returned by getRemainSecondsOfDay for argument 7,
        // narrowed to int.
        return TypeHelper.castToInt(DateHelper.getRemainSecondsOfDay(7));
    }

    @Override
    protected KeyGenerator getKeyGenerator(String uid, BigInteger ticketId) {
        // The uid is ignored, so there is one key per ticket; users are told apart by the hash
        // field from getField.
        return TicketKeyGenerator.Statistics.getViewOfDaily(ticketId);
    }

    @Override
    public <T extends CounterRequest> String getField(T request) {
        ViewRequest view = convertRequest(request);
        // The viewer's uid is the hash field, giving each user a separate count inside the
        // ticket's hash.
        return view.getUid();
    }

    @Override
    protected void afterIncrement(long val, ViewRequest request, Ticket ticket) {

        // Runs before the sorted-set check and fetches the same rule on its own; it returns early
        // for ticket types other than 5 and 6.
        processAdx(val, request, ticket);

        BigInteger ticketId = ticket.getId();
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("ticketid", ticketId);
        TicketTimesRuleSo rule = fetcher.fetch(TicketKeyGenerator.getTimes(parameters), null, TicketTimesRuleSo.class);
        // With no times rule for the ticket, there is no limit to enforce.
        if (null == rule) {
            return;
        }

        String uid = request.getUid();
        List<TicketTimesRuleSo.Entry> entries = rule.getEntries();

        KeyGenerator keyClosedTickets = TicketKeyGenerator.User.getClosedTickets(uid);
        // The score is the current epoch time in milliseconds, so closed tickets sort by the time
        // they were closed.
        double score = System.currentTimeMillis();
        for (TicketTimesRuleSo.Entry entry : entries) {
            int cycle = entry.getCycle();
            long max = entry.getCount();
            // Only type-1 entries are checked. A total equal to the count already closes the
            // ticket.
            if (entry.getType() == 1
                    && userStatisticsService.countViewOfSeveralDays(uid, ticketId, cycle) >= max) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Closed [{}] at {}", ticketId, uid);
                }
                // Adds the ticket id to the user's closed set; the key expires after 86400
                // seconds.
                updater.zupdate(keyClosedTickets, score, String.valueOf(ticketId), 86400);
            }
        }
    }

    // Only ticket types 5 and 6 get the per-user closed-ticket hashes.
    private void processAdx(long val, ViewRequest request, Ticket ticket){
        if (ticket.getType() != 6 && ticket.getType() != 5) {
            return;
        }
        BigInteger ticketId = ticket.getId();
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("ticketid", ticketId);
        TicketTimesRuleSo rule = fetcher.fetch(TicketKeyGenerator.getTimes(parameters), null, TicketTimesRuleSo.class);
        if (null == rule) {
            return;
        }

        String uid = request.getUid();
        // Without a uid, no per-user key can be built.
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        List<TicketTimesRuleSo.Entry> entries = rule.getEntries();
        for (TicketTimesRuleSo.Entry entry : entries) {
            int cycle = entry.getCycle();
            long max = entry.getCount();
            int type = entry.getType();
            // For example, cycle 3, type 1 and count 5 give the signature "3-1-5". It is stored as
            // the hash value to record which entry closed the ticket.
            String ruleSignature = cycle + "-" + type + "-" + max;
            if (entry.getType() == 1) {
                counterToday(uid, ticketId, cycle, max, ruleSignature);
                // Both checks run for each type-1 entry: one uses the current counter value, the
                // other the several-day total.
                counterSeveralDays(uid, ticketId, cycle, max, ruleSignature);
            }
        }
    }

    private void counterToday(String uid, BigInteger ticketId, int cycle, long max, String rule){
        KeyGenerator viewOfDaily = TicketKeyGenerator.Statistics.getViewOfDaily(ticketId);
        // Reads this user's count from the same ticket hash that getKeyGenerator and getField
        // address.
        long count = counter.hget(viewOfDaily, uid);
        if (count >= max) {
            List<String> dateList = AdsServiceDateHelper.getSeveralDateListLater(cycle);
            for(String d : dateList){
                // The expiry spans the whole cycle; for example, cycle 3 gives 3 × 24 × 3600 =
                // 259200 seconds.
                int second = cycle * 24 * 3600;
                KeyGenerator key = TicketKeyGenerator.User.getViewClosedTicketByUidV2(d, uid);
                updater.hupdate(key, String.valueOf(ticketId), rule, second);
            }
        }
    }

    private void counterSeveralDays(String uid, BigInteger ticketId, int cycle, long max, String rule){
        if (userStatisticsService.countViewOfSeveralDays(uid, ticketId, cycle) >= max) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Closed [{}] at {}", ticketId, uid);
            }
            // The undated hash expires after the seconds returned by getDayRemainingTime, cast to
            // int.
            long second = DateUtils.getDayRemainingTime();
            KeyGenerator key = TicketKeyGenerator.User.getViewClosedTicketByUidV2(uid);
            updater.hupdate(key, String.valueOf(ticketId), rule, (int)second);
        }
    }
}
