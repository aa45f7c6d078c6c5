package com.zennerix.adscounter.service.events;

import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.Ticket;

/**
 * <p>event on a ticket click, handled apart from the click counting</p>
 */
public class TicketClickAsyncEvent extends GeneralTicketEvent {

    /**
     * A listener typed on this class receives only click events, never show events.
     */
    public TicketClickAsyncEvent(Object source, GeneralEndpoint endpoint, Ticket ticket) {
        super(source, endpoint, ticket);
    }
}
