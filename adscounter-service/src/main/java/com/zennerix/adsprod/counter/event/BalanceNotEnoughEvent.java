package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

/**
 * <p>event on an advertiser's balance used up, raised by a charge of one of its tickets</p>
 */
public class BalanceNotEnoughEvent extends AbstractTicketEvent {

    /**
     * Only the ticket is carried; the listener reads its advertiser.
     */
    public BalanceNotEnoughEvent(Object source, Ticket ticket) {
        super(source, ticket);
    }
}
