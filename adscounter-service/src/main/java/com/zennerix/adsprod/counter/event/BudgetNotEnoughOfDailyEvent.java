package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

/**
 * <p>event on a ticket's daily budget used up</p>
 */
public class BudgetNotEnoughOfDailyEvent extends AbstractTicketEvent {

    /**
     * Posted by the daily budget counter with the ticket it counted.
     */
    public BudgetNotEnoughOfDailyEvent(Object source, Ticket ticket) {
        super(source, ticket);
    }
}
