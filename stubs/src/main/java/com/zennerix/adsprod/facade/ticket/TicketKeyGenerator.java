/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import com.zennerix.warcar.cache.KeyGenerator;
import com.zennerix.warcar.utils.DateHelper;
import com.zennerix.warcar.utils.KeyBuilder;

import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

/**
 * The Redis keys of tickets, their counters and rules. Daily keys carry today's date (yyyyMMdd).
 */
public final class TicketKeyGenerator {
    private TicketKeyGenerator() {
    }

    private static String today() {
        return DateHelper.format("yyyyMMdd");
    }

    /**
     * The ticket's TicketTimesRuleSo; params holds "ticketid".
     */
    public static KeyGenerator getTimes(Map<String, Object> params) {
        return () -> KeyBuilder.build("TICKET", "TIMES", params.get("ticketid"));
    }

    /**
     * Hash: ticket id -> Ticket.
     */
    public static KeyGenerator getAllTickets() {
        return () -> KeyBuilder.build("TICKET", "ALL");
    }

    /**
     * Hash: ticket id -> list of TicketAssets.
     */
    public static KeyGenerator getTicketAssets() {
        return () -> KeyBuilder.build("TICKET", "ASSETS");
    }

    /**
     * Set: the tickets closed on a position.
     */
    public static KeyGenerator setTicketClosedPosition(String position) {
        return () -> KeyBuilder.build("TICKET", "CLOSED", "POSITION", position);
    }

    public static KeyGenerator ticketExploreBudget(String ticketId) {
        return () -> KeyBuilder.build("TICKET", "EXPLORE", "BUDGET", ticketId);
    }

    public static KeyGenerator ticketExploreClick(String ticketId) {
        return () -> KeyBuilder.build("TICKET", "EXPLORE", "CLICK", ticketId);
    }

    public static KeyGenerator ticketExploreValidClick(String ticketId) {
        return () -> KeyBuilder.build("TICKET", "EXPLORE", "VALIDCLICK", ticketId);
    }

    public static KeyGenerator ticketPositionTimesLimitConfigCount(BigInteger ticketId, String configId, String position) {
        return () -> KeyBuilder.build("TICKET", "TIMESLIMIT", "COUNT", ticketId, configId, position);
    }

    public static KeyGenerator ticketPositionTimesLimitConfigClose(BigInteger ticketId, String configId) {
        return () -> KeyBuilder.build("TICKET", "TIMESLIMIT", "CLOSE", ticketId, configId);
    }

    /**
     * Daily counters of tickets, assets and positions.
     */
    public static final class Statistics {
        private Statistics() {
        }

        public static KeyGenerator getBudgetOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "BUDGET", today());
        }

        public static KeyGenerator getClickOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "CLICK", today());
        }

        public static KeyGenerator getClickOfDaily(BigInteger ticketId) {
            return () -> KeyBuilder.build("TICKET", "STAT", "USERCLICK", today(), ticketId);
        }

        public static KeyGenerator getViewOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "VIEW", today());
        }

        public static KeyGenerator getViewOfDaily(BigInteger ticketId) {
            return () -> KeyBuilder.build("TICKET", "STAT", "USERVIEW", today(), ticketId);
        }

        public static KeyGenerator getNewValidClickOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "NEWVALIDCLICK", today());
        }

        public static KeyGenerator getNewPanGuValidClickOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "NEWPANGUVALIDCLICK", today());
        }

        public static KeyGenerator getPanGuCostOfDaily() {
            return () -> KeyBuilder.build("TICKET", "STAT", "PANGUCOST", today());
        }

        public static KeyGenerator getAssetsBudgetOfDaily(String yyyyMMdd) {
            return () -> KeyBuilder.build("TICKET", "STAT", "ASSETSBUDGET", yyyyMMdd);
        }

        public static KeyGenerator getPositionHourBudget(String yyyyMMddHH) {
            return () -> KeyBuilder.build("TICKET", "STAT", "POSITIONBUDGET", yyyyMMddHH);
        }

        public static KeyGenerator getTicketAllAssetsView(String position) {
            return () -> KeyBuilder.build("TICKET", "STAT", "ASSETSVIEW", position);
        }

        public static KeyGenerator getTicketDailyAssetsView() {
            return () -> KeyBuilder.build("TICKET", "STAT", "DAILYASSETSVIEW", today());
        }

        public static KeyGenerator getTicketDailyCreativeView(String ticketId) {
            return () -> KeyBuilder.build("TICKET", "STAT", "CREATIVEVIEW", today(), ticketId);
        }
    }

    /**
     * Click-price limits: config hash ticket id -> "online-offline", enabled hash ticket id -> "avgPrice-ratio".
     */
    public static final class Threshold {
        private Threshold() {
        }

        public static KeyGenerator getLimitPriceConfig() {
            return () -> KeyBuilder.build("TICKET", "LIMITPRICE", "CONFIG");
        }

        public static KeyGenerator getLimitPriceEnabled() {
            return () -> KeyBuilder.build("TICKET", "LIMITPRICE", "ENABLED");
        }
    }

    public static final class Filter {
        private Filter() {
        }

        /**
         * Hash: position id -> PositionGroupRuleSo.Entry of the ticket.
         */
        public static KeyGenerator getPositionGroup(BigInteger ticketId) {
            return () -> KeyBuilder.build("TICKET", "POSITIONGROUP", ticketId);
        }
    }

    public static final class Position {
        private Position() {
        }

        /**
         * Set: the tickets closed in a position group.
         */
        public static KeyGenerator getClosedTicket(String groupId) {
            return () -> KeyBuilder.build("POSITIONGROUP", "CLOSED", groupId);
        }
    }

    public static final class Temp {
        private Temp() {
        }

        public static KeyGenerator getTimelineOutOfBudget(BigInteger ticketId) {
            return () -> KeyBuilder.build("TICKET", "TIMELINE", "OUTOFBUDGET", ticketId);
        }
    }

    /**
     * Tickets closed for one user and the user's valid clicks on special tags.
     */
    public static final class User {
        private User() {
        }

        public static KeyGenerator getClosedTickets(String uid) {
            return () -> KeyBuilder.build("USER", "CLOSEDTICKETS", uid);
        }

        public static KeyGenerator getValidClickForTag(String uid) {
            return () -> KeyBuilder.build("USER", "TAGCLICK", uid);
        }

        public static KeyGenerator getValidClickForTagOfLast(String uid) {
            return () -> KeyBuilder.build("USER", "TAGCLICK", "LAST", uid);
        }

        public static KeyGenerator getClickClosedTicketByUidV2(String uid) {
            return () -> KeyBuilder.build("USER", "CLICKCLOSED", uid);
        }

        public static KeyGenerator getClickClosedTicketByUidV2(String date, String uid) {
            return () -> KeyBuilder.build("USER", "CLICKCLOSED", date, uid);
        }

        public static KeyGenerator getViewClosedTicketByUidV2(String uid) {
            return () -> KeyBuilder.build("USER", "VIEWCLOSED", uid);
        }

        public static KeyGenerator getViewClosedTicketByUidV2(String date, String uid) {
            return () -> KeyBuilder.build("USER", "VIEWCLOSED", date, uid);
        }
    }

    /**
     * A user's recent shows (hashes of the user) and the field names inside them.
     */
    public static final class TicketFm {
        private TicketFm() {
        }

        public static KeyGenerator getLaterUser(String uid) {
            return () -> KeyBuilder.build("FM", "LATER", uid);
        }

        public static KeyGenerator getSeqLatelyUser(String uid) {
            return () -> KeyBuilder.build("FM", "SEQ", uid);
        }

        public static KeyGenerator getUserEveryTicketCount(String uid) {
            return () -> KeyBuilder.build("FM", "TICKETCOUNT", uid);
        }

        public static KeyGenerator getPrevShowDate() {
            return () -> KeyBuilder.build("PREVSHOWDATE");
        }

        public static KeyGenerator getPrevActivityShowDate(Long activityId) {
            return () -> KeyBuilder.build("PREVSHOWDATE", activityId);
        }

        public static KeyGenerator getRecordAssetId() {
            return () -> KeyBuilder.build("RECORDASSETID");
        }

        public static KeyGenerator getSeqCount(Date day, long activityId) {
            return () -> KeyBuilder.build("SEQ", DateHelper.format(day, "yyyyMMdd"), activityId);
        }

        public static KeyGenerator getSeqCountNotTicketId(Date day) {
            return () -> KeyBuilder.build("SEQ", DateHelper.format(day, "yyyyMMdd"));
        }

        public static KeyGenerator getSeqAssetIdCount(Date day, long assetId) {
            return () -> KeyBuilder.build("SEQASSET", DateHelper.format(day, "yyyyMMdd"), assetId);
        }
    }

    public static final class Media {
        private Media() {
        }

        /**
         * Hash: app key -> MediaProvider.
         */
        public static KeyGenerator provider() {
            return () -> KeyBuilder.build("MEDIA", "PROVIDER");
        }
    }
}
