package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.ClickRequest;
import com.zennerix.adsprod.facade.ticket.Ticket;

import lombok.Getter;

/**
 * <p>event on ticket click</p>
 */
@Getter
public class TicketClickEvent extends AbstractTicketEvent {

    /**
     * Transient like the ticket, so it is not kept when the event is serialized.
     */
    private final transient ClickRequest request;

    public TicketClickEvent(Object source, ClickRequest request, Ticket ticket) {
        super(source, ticket);
        this.request = request;
    }
}
