package com.zennerix.adscounter.service.events;

import com.zennerix.adscounter.model.GeneralEndpoint;
import com.zennerix.adsprod.facade.ticket.Ticket;

import java.util.EventObject;

import lombok.Getter;

/**
 * <p>event on a ticket's endpoint (show, click)</p>
 */
@Getter
public abstract class GeneralTicketEvent extends EventObject {

    /**
     * Both fields are transient, so a serialized event holds neither the endpoint nor the ticket.
     */
    private final transient GeneralEndpoint endpoint;

    private final transient Ticket ticket;

    protected GeneralTicketEvent(Object source, GeneralEndpoint endpoint, Ticket ticket) {
        super(source);
        this.endpoint = endpoint;
        this.ticket = ticket;
    }
}
