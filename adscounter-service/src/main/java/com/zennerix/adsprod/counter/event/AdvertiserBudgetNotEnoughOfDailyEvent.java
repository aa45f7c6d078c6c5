package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

/**
 * <p>event on an advertiser's daily budget used up, seen on a click of one of its tickets</p>
 */
public class AdvertiserBudgetNotEnoughOfDailyEvent extends AbstractTicketEvent {

    /**
     * Carries only the ticket; the listener resolves the advertiser from it.
     */
    public AdvertiserBudgetNotEnoughOfDailyEvent(Object source, Ticket ticket) {
        super(source, ticket);
    }
}
