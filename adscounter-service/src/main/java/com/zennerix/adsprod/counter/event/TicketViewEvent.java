/*
 * Event that carries a ticket view request and the ticket it concerns to EventObject listeners.
 * Both are fixed at construction.
 */
package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;
import com.zennerix.adsprod.facade.ticket.ViewRequest;

import java.util.EventObject;

/**
 * <p>event on ticket view</p>
 */
public class TicketViewEvent extends EventObject{

    private static final long serialVersionUID = 6822103559922800725L;
    private final ViewRequest request;
    private final Ticket ticket;
    public TicketViewEvent(Object source, ViewRequest request, Ticket ticket) {
        // EventObject throws on a null source; request and ticket are not checked.
        super(source);
        this.request = request;
        this.ticket = ticket;
    }
    public ViewRequest getRequest() {
        return request;
    }
    public Ticket getTicket() {
        return ticket;
    }
}
