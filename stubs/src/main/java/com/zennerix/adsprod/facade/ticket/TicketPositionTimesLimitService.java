/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

/**
 * The spend limits of tickets per position and hour.
 */
public interface TicketPositionTimesLimitService {

    /**
     * @return the limit of the ticket on the position for the current hour, null when none
     */
    TicketPositionTimesLimit getCurrentHourTicketPositionTimesLimitByTicketAndPosition(String ticketId, String position);
}
