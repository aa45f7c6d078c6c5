/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.ticket;

import java.math.BigInteger;
import java.util.List;

/**
 * The adsprod ticket service.
 */
public interface TicketService {

    /**
     * @return the ticket, null when unknown
     */
    Ticket get(BigInteger ticketId);

    /**
     * Sets a ticket's status, noting the reason (2 balance, 5 hourly budget, 7 advertiser daily budget).
     *
     * @return false when the ticket is locked (status 3)
     * @throws IllegalTicketException for an unknown ticket
     */
    boolean updateTicketStatus(BigInteger ticketId, byte status, int reason);

    List<BigInteger> getTicketIdsByAdvertiserId(BigInteger advertiserId);
}
