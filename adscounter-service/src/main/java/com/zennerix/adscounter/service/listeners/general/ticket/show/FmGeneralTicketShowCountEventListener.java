/*
 * Keeps per-user recent-exposure state in the FM Redis store for show events. consume ignores
 * events with no endpoint or uid and Pangu tickets; saveGloabelDataFromFm then records last-show
 * times, overall and per activity, and the shown asset with its shield-popup flag when it matches
 * the ticket's first stored asset. Next it folds the per-day counts stored for the dates from
 * getPrev2Day into today's fields and deletes the old ones, so today's fields carry a rolling
 * total. Last, it counts views per ticket in a hash that expires after the seconds DateHelper
 * reports as left in today.
 */
package com.zennerix.adscounter.service.listeners.general.ticket.show;

import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adscounter.service.events.TicketShowEvent;
import com.zennerix.adscounter.service.utils.GeneralEndpointUtils;
import com.zennerix.adsprod.facade.ticket.TicketAssets;
import com.zennerix.adsprod.facade.ticket.TicketKeyGenerator;
import com.zennerix.warcar.cache.Fetcher;
import com.zennerix.warcar.cache.impls.redis.JedisCounter;
import com.zennerix.warcar.cache.impls.redis.JedisFetcher;
import com.zennerix.warcar.cache.impls.redis.JedisUpdater;
import com.zennerix.warcar.integration.eventbus.EventListener;
import com.zennerix.warcar.integration.eventbus.core.AllowConcurrentEvents;
import com.zennerix.warcar.integration.eventbus.core.Subscribe;
import com.zennerix.warcar.utils.DateHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FmGeneralTicketShowCountEventListener implements EventListener<TicketShowEvent> {

    private static final Logger logger = LoggerFactory.getLogger(FmGeneralTicketShowCountEventListener.class);

    /**
     * Reads ticket assets from the default store; the three FM beans below read, write and count
     * in the FM store.
     */
    @Autowired
    @Qualifier("jedisFetcher")
    private Fetcher fetcher;

    @Autowired
    @Qualifier("jedisFetcherForFM")
    private JedisFetcher jedisFetcherForFM;

    @Autowired
    @Qualifier("jedisUpdaterForFM")
    private JedisUpdater jedisUpdaterForFM;

    @Autowired
    @Qualifier("jedisCounterForFM")
    private JedisCounter jedisCounterForFM;


    @Override
    @Subscribe
    @AllowConcurrentEvents
    public void consume(TicketShowEvent event) {
        // Captured once so every timestamp and per-day field written for this event uses the same
        // instant and day.
        Date currentDate = new Date();
        GeneralEndpoint endpoint = event.getEndpoint();

        // Without a uid there is no per-user key to write, so the event is dropped.
        if (endpoint == null || StringUtils.isBlank(endpoint.getUid())) {
            return;
        }
        if (GeneralEndpointUtils.isPanguTicket(event.getTicket())) {
            return;
        }
        //保存近三天数据
        saveGloabelDataFromFm(endpoint, currentDate);
    }


    private void saveGloabelDataFromFm(GeneralEndpoint endpoint, Date currentDate) {
        // Records this show time in the user's later-user hash, kept three days (3 × 86400 =
        // 259200 seconds).
        jedisUpdaterForFM.hupdate(
                TicketKeyGenerator.TicketFm.getLaterUser(endpoint.getUid()),
                TicketKeyGenerator.TicketFm.getPrevShowDate().generateKey(),
                currentDate,
                (int) TimeUnit.DAYS.toSeconds(3)
        );
        // 记录用户上次曝光- 对应活动的日期
        if (endpoint.getActivityId() != null) {
            jedisUpdaterForFM.hupdate(
                    TicketKeyGenerator.TicketFm.getLaterUser(endpoint.getUid()),
                    TicketKeyGenerator.TicketFm.getPrevActivityShowDate(endpoint.getActivityId()).generateKey(),
                    currentDate,
                    (int) TimeUnit.DAYS.toSeconds(3)
            );
        }
        if (StringUtils.isNotBlank(endpoint.getAssetsId())) {
            // Loads the ticket's assets by ticket id from the shared ticket-assets hash.
            List<TicketAssets> assetsList = fetcher.hfetchList(
                    TicketKeyGenerator.getTicketAssets(),
                    String.valueOf(endpoint.getTicketId()),
                    null,
                    TicketAssets.class
            );
            if (!CollectionUtils.isEmpty(assetsList)) {
                Iterator<TicketAssets> iterator = assetsList.iterator();
                // Only the first asset in the list is compared, and the record is written only
                // when its id equals the shown asset id, ignoring case.
                if (iterator.hasNext()) {
                    TicketAssets ticketAssets = iterator.next();
                    if (StringUtils.equalsIgnoreCase(endpoint.getAssetsId(), ticketAssets.getId().toString())) {
                        // Stored as "id-flag", e.g. asset 42 with flag 1 gives "42-1".
                        jedisUpdaterForFM.hupdate(
                                TicketKeyGenerator.TicketFm.getLaterUser(endpoint.getUid()),
                                TicketKeyGenerator.TicketFm.getRecordAssetId().generateKey(),
                                (ticketAssets.getId() + "-" + ticketAssets.getIsShieldPopup()),
                                (int) TimeUnit.DAYS.toSeconds(3)
                        );
                    }
                }
            }
        }

        // Formatting to yyyy-MM-dd drops the time of day, so getPrev2Day works from the calendar
        // day.
        String currentDay = DateHelper.format(currentDate, "yyyy-MM-dd");
        long userActivityCount = 0;
        long userTicketCount = 0;
        long userAssetIdCount = 0;
        List<Date> prev2Day = getPrev2Day(currentDay);
        // Up to three fields (activity, ticket, asset) for each of two earlier dates, hence
        // capacity 6.
        List<String> removeFields = new ArrayList<>(6);
        for (Date day : prev2Day) {
            Long activityCount = null;
            if (endpoint.getActivityId() != null) {
                // Each lookup reads an earlier date's field in the user's seq hash; only fields
                // that exist are added to the totals and queued for removal.
                activityCount = jedisFetcherForFM.hfetch(
                        TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                        TicketKeyGenerator.TicketFm.getSeqCount(day, endpoint.getActivityId()).generateKey(),
                        Long.class
                );
                if (activityCount != null) {
                    removeFields.add(TicketKeyGenerator.TicketFm.getSeqCount(day, endpoint.getActivityId()).generateKey());
                }
            }

            Long currentDayTicketCount = jedisFetcherForFM.hfetch(TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                    TicketKeyGenerator.TicketFm.getSeqCountNotTicketId(day).generateKey(),
                    Long.class
            );
            if (currentDayTicketCount != null) {
                removeFields.add(TicketKeyGenerator.TicketFm.getSeqCountNotTicketId(day).generateKey());
            }
            Long assetIdCount = null;
            if (StringUtils.isNotBlank(endpoint.getAssetsId())) {
                // Long.valueOf needs a numeric asset id here; other text throws
                // NumberFormatException and ends the handler before any count is written.
                assetIdCount = jedisFetcherForFM.hfetch(
                        TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                        TicketKeyGenerator.TicketFm.getSeqAssetIdCount(day, Long.valueOf(endpoint.getAssetsId())).generateKey(),
                        Long.class
                );
                if (assetIdCount != null) {
                    removeFields.add(TicketKeyGenerator.TicketFm.getSeqAssetIdCount(day, Long.valueOf(endpoint.getAssetsId())).generateKey());
                }
            }

            if (activityCount != null) {
                userActivityCount += activityCount;
            }
            if (currentDayTicketCount != null) {
                userTicketCount += currentDayTicketCount;
            }
            if (assetIdCount != null) {
                userAssetIdCount += assetIdCount;
            }
        }
        // Removing the earlier fields after reading them stops their counts from being added again
        // on the next event.
        if(!CollectionUtils.isEmpty(removeFields)){
            jedisUpdaterForFM.hremove(
                    TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                    removeFields.toArray(new String[0])
            );
        }

        // Adds the carried-over total plus this show to today's field: earlier counts 2 and 1 with
        // no field today give 4, and the next event finds no earlier fields and makes it 5.
        jedisCounterForFM.hincrementByAndGet(
                TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                TicketKeyGenerator.TicketFm.getSeqCountNotTicketId(currentDate).generateKey(),
                userTicketCount + 1,
                (int) TimeUnit.DAYS.toSeconds(3)
        );
        // The activity and asset counters roll up the same way, and only when the event carries
        // that id.
        if (endpoint.getActivityId() != null) {
            jedisCounterForFM.hincrementByAndGet(
                    TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                    TicketKeyGenerator.TicketFm.getSeqCount(currentDate, endpoint.getActivityId()).generateKey(),
                    userActivityCount + 1,
                    (int) TimeUnit.DAYS.toSeconds(3)
            );
        }
        if (StringUtils.isNotBlank(endpoint.getAssetsId())) {
            jedisCounterForFM.hincrementByAndGet(
                    TicketKeyGenerator.TicketFm.getSeqLatelyUser(endpoint.getUid()),
                    TicketKeyGenerator.TicketFm.getSeqAssetIdCount(currentDate, Long.valueOf(endpoint.getAssetsId())).generateKey(),
                    userAssetIdCount + 1,
                    (int) TimeUnit.DAYS.toSeconds(3)
            );
        }
        // 记录用户每日各券曝光次数
        jedisCounterForFM.hincrementByAndGet(
                TicketKeyGenerator.TicketFm.getUserEveryTicketCount(endpoint.getUid()),
                String.valueOf(endpoint.getTicketId()),
                1,
                (int) DateHelper.getRemainSecondsOfToday()
        );
    }

    /**
     * Applies DateHelper.getPreDate to currentDay and then to its result, and parses both strings
     * back into Dates.
     */
    private List<Date> getPrev2Day(String currentDay){
        String preDate = null;
        String preDate2 = null;
        try {
            preDate = DateHelper.getPreDate(currentDay);
            preDate2 = DateHelper.getPreDate(preDate);
        } catch (ParseException e) {
           logger.error("get prev3 day error ", e);
        }
        // Nulls left by a ParseException are filtered out, so the list holds two, one or no dates;
        // with none, nothing is rolled over and today's fields just gain 1.
        return Stream.of(
                preDate,
                preDate2
                )
                .filter(dateStr -> dateStr != null)
                .map(dateStr -> DateHelper.parse(dateStr, "yyyy-MM-dd"))
                .collect(Collectors.toList());
    }
}
