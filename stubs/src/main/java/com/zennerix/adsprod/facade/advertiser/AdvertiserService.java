/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.advertiser;

import java.math.BigInteger;

/**
 * The adsprod advertiser service: balance and daily budget.
 */
public interface AdvertiserService {

    /**
     * @return the balance, null when unknown
     */
    Long getAdvertiserBalance(BigInteger advertiserId);

    /**
     * Adds delta to the balance; a positive balance reopens the tickets paused for want of balance.
     *
     * @return the new balance
     */
    Long incrementBalance(BigInteger advertiserId, long delta);

    /**
     * @return the daily budget, null when unknown
     */
    Long getAdvertiserDailyBudget(BigInteger advertiserId);

    /**
     * Reopens the advertiser's tickets that are in the given status for the given reason.
     */
    void openAdvertiserTicket(BigInteger advertiserId, byte status, int reason);
}
