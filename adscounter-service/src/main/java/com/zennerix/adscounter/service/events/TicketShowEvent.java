package com.zennerix.adscounter.service.events;

import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.Ticket;

/**
 * <p>event on a ticket show</p>
 */
public class TicketShowEvent extends GeneralTicketEvent {

    /**
     * A listener typed on this class receives only show events.
     */
    public TicketShowEvent(Object source, GeneralEndpoint endpoint, Ticket ticket) {
        super(source, endpoint, ticket);
    }
}
