/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.media;

import java.math.BigInteger;

/**
 * A ticket's daily spend per position group.
 */
public interface PositionGroupService {

    /**
     * Adds val to today's spend of the group the position belongs to for this ticket, if any.
     */
    void incrementIfNecessary(BigInteger ticketId, String positionId, long val);

    /**
     * @return today's spend of the ticket in the group, 0 when none
     */
    Long getBudgetOfToday(BigInteger ticketId, String groupId);
}
