package com.zennerix.adsprod.counter.event;

import com.zennerix.adsprod.facade.ticket.Ticket;

import java.util.EventObject;

import lombok.Getter;

/**
 * <p>event on a ticket</p>
 */
@Getter
public abstract class AbstractTicketEvent extends EventObject {

    /**
     * Transient, so a serialized event drops the ticket and reads it back as null.
     */
    private final transient Ticket ticket;

    protected AbstractTicketEvent(Object source, Ticket ticket) {
        super(source);
        this.ticket = ticket;
    }
}
